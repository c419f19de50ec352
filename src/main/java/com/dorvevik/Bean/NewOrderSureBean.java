/*
 * Holds an address block made of Addr, AddrInfo, ShrName and ShrTel, together with a list of
 * nested OrederSureDanPinBean items. Each item repeats a subset of DanpinBean's fields: Img, the
 * three Money strings, ProductCode and ProductName. Neither class is Serializable, and neither
 * converts or checks any value, so each getter returns exactly what its setter stored, or null if
 * the setter was never called.
 */
package com.dorvevik.Bean;

import java.util.List;

public class NewOrderSureBean {

    private String Addr;
    private String AddrInfo;
    private String ShrName;
    private String ShrTel;
    /**
     * Null until setOt runs. getOt returns the same list object, so edits made through either
     * reference are shared.
     */
    private List<OrederSureDanPinBean> ot;

    public String getAddr() {
        return Addr;
    }

    public void setAddr(String addr) {
        this.Addr = addr;
    }

    public String getAddrInfo() {
        return AddrInfo;
    }

    public void setAddrInfo(String addrInfo) {
        this.AddrInfo = addrInfo;
    }

    public String getShrName() {
        return ShrName;
    }

    public void setShrName(String shrName) {
        this.ShrName = shrName;
    }

    public String getShrTel() {
        return ShrTel;
    }

    public void setShrTel(String shrTel) {
        this.ShrTel = shrTel;
    }

    public List<OrederSureDanPinBean> getOt() {
        return ot;
    }

    public void setOt(List<OrederSureDanPinBean> ot) {
        this.ot = ot;
    }

    /**
     * Keeps the three price values Money, Money_MJ and Money_Pay as separate strings. Nothing here
     * derives one from another, so each must be set on its own.
     */
    public static class OrederSureDanPinBean {

        private String Img;
        private String Money;
        private String Money_MJ;
        private String Money_Pay;
        private String ProductCode;
        private String ProductName;

        public String getImg() {
            return Img;
        }

        public void setImg(String img) {
            this.Img = img;
        }

        public String getMoney() {
            return Money;
        }

        public void setMoney(String money) {
            this.Money = money;
        }

        public String getMoney_MJ() {
            return Money_MJ;
        }

        public void setMoney_MJ(String money_MJ) {
            this.Money_MJ = money_MJ;
        }

        public String getMoney_Pay() {
            return Money_Pay;
        }

        public void setMoney_Pay(String money_Pay) {
            this.Money_Pay = money_Pay;
        }

        public String getProductCode() {
            return ProductCode;
        }

        public void setProductCode(String productCode) {
            this.ProductCode = productCode;
        }

        public String getProductName() {
            return ProductName;
        }

        public void setProductName(String productName) {
            this.ProductName = productName;
        }
    }
}
