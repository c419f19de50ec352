/*
 * Describes one order as a set of string fields plus a list of nested OrderManagerOrder line
 * items. Both the outer and the nested class are Serializable. Because every field is a String and
 * the list holds OrderManagerOrder objects, an instance serializes as long as the list
 * implementation it holds is serializable. Getters and setters pass values and references straight
 * through, with no parsing or checks.
 */
package com.dorvevik.Bean;

import java.io.Serializable;
import java.util.List;

public class OrderManagerBean implements Serializable {

    /**
     * Every field starts as null with no defaults, so a getter on an unset field returns null.
     */
    private String Addr;
    private String Bh;
    private String BrandName;
    private String ShrTel;
    private String ChId;
    private String GuideImg;
    private String GuideName;
    private String GuideTel;
    private String Info;
    /**
     * Money_Order and Money_Pay are two independent strings. Neither is derived from the other or
     * from the line items, so changing ot does not change them.
     */
    private String Money_Order;
    private String Money_Pay;
    private String OrderId;
    private String OrderTime;
    private String PName;
    /**
     * ProductCount is text and is not kept in step with the size of ot or the Count values of its
     * items. Setting one leaves the others as they were.
     */
    private String ProductCount;
    private String ShrName;
    /**
     * StateId and StateName are stored separately and can disagree, since each setter writes only
     * its own field.
     */
    private String StateId;
    private String StateName;
    private String ShopUrl;
    private String BrandId;
    private String GuideId;
    /**
     * Holds the line items of the order. It is null until setOt runs, and getOt hands back the
     * same list object.
     */
    private List<OrderManagerOrder> ot;

    public String getGuideId() {
        return GuideId;
    }

    public void setGuideId(String guideId) {
        GuideId = guideId;
    }

    public String getBrandId() {
        return BrandId;
    }

    public void setBrandId(String brandId) {
        BrandId = brandId;
    }

    public String getShopUrl() {
        return ShopUrl;
    }

    public void setShopUrl(String shopUrl) {
        ShopUrl = shopUrl;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public String getPName() {
        return PName;
    }

    public void setPName(String PName) {
        this.PName = PName;
    }

    public void setAddr(String addr) {
        this.Addr = addr;
    }

    public void setBh(String Bh) {
        this.Bh = Bh;
    }

    public void setBrandName(String brandName) {
        this.BrandName = brandName;
    }

    public void setChId(String ChId) {
        this.ChId = ChId;
    }

    public void setGuideImg(String guideImg) {
        this.GuideImg = guideImg;
    }

    public void setGuideName(String guideName) {
        this.GuideName = guideName;
    }

    public void setGuideTel(String guideTel) {
        this.GuideTel = guideTel;
    }

    public void setMoney_Order(String Money_Order) {
        this.Money_Order = Money_Order;
    }

    public void setMoney_Pay(String Money_Pay) {
        this.Money_Pay = Money_Pay;
    }

    public void setOrderId(String OrderId) {
        this.OrderId = OrderId;
    }

    public void setOrderTime(String OrderTime) {
        this.OrderTime = OrderTime;
    }

    public void setProductCount(String ProductCount) {
        this.ProductCount = ProductCount;
    }

    public void setShrName(String ShrName) {
        this.ShrName = ShrName;
    }

    public void setShrTel(String ShrTel) {
        this.ShrTel = ShrTel;
    }

    public void setStateId(String StateId) {
        this.StateId = StateId;
    }

    public void setStateName(String StateName) {
        this.StateName = StateName;
    }

    /**
     * Keeps the caller's list rather than a copy, so adding or removing items later through that
     * reference also changes this order's ot.
     */
    public void setOt(List<OrderManagerOrder> ot) {
        this.ot = ot;
    }

    public String getAddr() {
        return Addr;
    }

    public String getBh() {
        return Bh;
    }

    public String getBrandName() {
        return BrandName;
    }

    public String getChId() {
        return ChId;
    }

    public String getGuideImg() {
        return GuideImg;
    }

    public String getGuideName() {
        return GuideName;
    }

    public String getGuideTel() {
        return GuideTel;
    }

    public String getMoney_Order() {
        return Money_Order;
    }

    public String getMoney_Pay() {
        return Money_Pay;
    }

    public String getOrderId() {
        return OrderId;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public String getProductCount() {
        return ProductCount;
    }

    public String getShrName() {
        return ShrName;
    }

    public String getShrTel() {
        return ShrTel;
    }

    public String getStateId() {
        return StateId;
    }

    public String getStateName() {
        return StateName;
    }

    public List<OrderManagerOrder> getOt() {
        return ot;
    }

    /**
     * Represents one line item of the order. It must be Serializable for an OrderManagerBean with
     * items in ot to serialize. It holds Count, Img, LayoutSpaceCode, ProductCode, ProductName,
     * ProjectCode, StyleName, Money_Pay and Money_MJ as strings.
     */
    public static class OrderManagerOrder implements Serializable {

        /**
         * Count is text, so both values must be converted to numbers first. For example, Count "3"
         * with Money_Pay "10" gives 30 only after both are parsed.
         */
        private String Count;
        private String Img;
        private String LayoutSpaceCode;
        private String ProductCode;
        private String ProductName;
        private String ProjectCode;
        private String StyleName;
        /**
         * Money_Pay and Money_MJ are stored side by side but never combined here; any total or
         * difference is left to the caller.
         */
        private String Money_Pay;
        private String Money_MJ;

        public String getMoney_MJ() {
            return Money_MJ;
        }

        public void setMoney_MJ(String money_MJ) {
            Money_MJ = money_MJ;
        }

        public String getMoney_Pay() {
            return Money_Pay;
        }

        public void setMoney_Pay(String money_Pay) {
            Money_Pay = money_Pay;
        }

        public String getStyleName() {
            return StyleName;
        }

        public void setStyleName(String styleName) {
            StyleName = styleName;
        }

        public void setCount(String Count) {
            this.Count = Count;
        }

        public void setImg(String Img) {
            this.Img = Img;
        }

        public void setLayoutSpaceCode(String LayoutSpaceCode) {
            this.LayoutSpaceCode = LayoutSpaceCode;
        }

        public void setProductCode(String ProductCode) {
            this.ProductCode = ProductCode;
        }

        public void setProductName(String ProductName) {
            this.ProductName = ProductName;
        }

        public void setProjectCode(String ProjectCode) {
            this.ProjectCode = ProjectCode;
        }

        public String getCount() {
            return Count;
        }

        public String getImg() {
            return Img;
        }

        public String getLayoutSpaceCode() {
            return LayoutSpaceCode;
        }

        public String getProductCode() {
            return ProductCode;
        }

        public String getProductName() {
            return ProductName;
        }

        public String getProjectCode() {
            return ProjectCode;
        }
    }
}
