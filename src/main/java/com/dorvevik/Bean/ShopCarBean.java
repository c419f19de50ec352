/*
 * Models a cart grouped by brand: each ShopCarBean holds a brand name, two titles, a checked flag
 * and a list of ShopCarBean_Good items, and each item carries its own checked flag, cart id,
 * quantity, prices and product details as strings. The group flag and the item flags are separate
 * fields, and nothing here keeps them in step, so checking a group leaves its items unchanged.
 */
package com.dorvevik.Bean;

import java.util.List;

public class ShopCarBean {
    private String BrandName;
    private String YhTitle;
    private String ShTitle;

    public String getYhTitle() {
        return YhTitle;
    }

    public void setYhTitle(String yhTitle) {
        YhTitle = yhTitle;
    }

    public String getShTitle() {
        return ShTitle;
    }

    public void setShTitle(String shTitle) {
        ShTitle = shTitle;
    }

    /**
     * Starts false; setCheck is the only writer of this group-level flag.
     */
    private boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheck(boolean check) {
        isChecked = check;
    }

    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }

    /**
     * Stores the caller's list reference as is; getOt returns null until this is called.
     */
    public void setOt(List<ShopCarBean_Good> Ot) {
        this.ot = Ot;
    }

    public String getBrandName() {
        return this.BrandName;
    }

    public List<ShopCarBean_Good> getOt() {
        return this.ot;
    }

    private List<ShopCarBean_Good> ot;

    public static class ShopCarBean_Good {
        /**
         * Public no-argument constructor; every field starts null except isChecked, which starts
         * false.
         */
        public ShopCarBean_Good() {

        }

        /**
         * Writes Money_Pay, the field that getMoney_Pay returns.
         */
        public void setMoney_Pay(String Money_Pay) {
            this.Money_Pay = Money_Pay;
        }

        private String QuanUrl;

        public String getQuanUrl() {
            return QuanUrl;
        }

        public void setQuanUrl(String quanUrl) {
            QuanUrl = quanUrl;
        }

        /**
         * Item-level flag, starting false; setCheck and setChecked both write it, and isChecked
         * reads it.
         */
        private boolean isChecked = false;

        public boolean isChecked() {
            return isChecked;
        }

        public void setCheck(boolean check) {
            isChecked = check;
        }

        /**
         * Count, Money, Money_MJ and Money_Pay are kept as strings; nothing in this class parses
         * or totals them.
         */
        private String CartID;
        private String Count;
        private String Img;
        private String Money;
        private String Money_MJ;
        private String Money_Pay;
        private String ProductCode;
        private String ProductName;
        private String ProductUrl;
        private String StyleName;

        public void setCount(String Count) {
            this.Count = Count;
        }

        public void setImg(String Img) {
            this.Img = Img;
        }

        public void setMoney(String Money) {
            this.Money = Money;
        }

        public void setMoney_MJ(String Money_MJ) {
            this.Money_MJ = Money_MJ;
        }

        public void setMoney_pay(String Money_pay) {
        }

        public void setProductCode(String ProductCode) {
            this.ProductCode = ProductCode;
        }

        public void setProductName(String ProductName) {
            this.ProductName = ProductName;
        }

        public void setProductUrl(String ProductUrl) {
            this.ProductUrl = ProductUrl;
        }

        public void setStyleName(String StyleName) {
            this.StyleName = StyleName;
        }

        public String getCartID() {
            return CartID;
        }

        public void setCartID(String cartID) {
            CartID = cartID;
        }

        public String getCount() {
            return this.Count;
        }

        public String getImg() {
            return this.Img;
        }

        public String getMoney() {
            return this.Money;
        }

        public String getMoney_MJ() {
            return this.Money_MJ;
        }

        public String getMoney_Pay() {
            return this.Money_Pay;
        }

        public String getProductCode() {
            return ProductCode;
        }

        public String getProductName() {
            return this.ProductName;
        }

        public String getProductUrl() {
            return this.ProductUrl;
        }

        public String getStyleName() {
            return this.StyleName;
        }

        /**
         * Same effect as setCheck(checked).
         */
        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
