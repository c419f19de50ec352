/*
 * Holds display data for a quan: brand name and logo, quan name and type image, start and end time
 * strings, money and Tj, plus a list of ShopInfo entries, one per shop. Every scalar value is a
 * string except ShopInfo's Distance, which is a double.
 */
package com.dorvevik.Bean;

import java.util.List;

public class QuanAndShopInfo {
    private String BrandName;
    private String Tj;

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getTj() {
        return Tj;
    }

    public void setTj(String tj) {
        Tj = tj;
    }

    public String getQuanName() {
        return QuanName;
    }

    public void setQuanName(String quanName) {
        QuanName = quanName;
    }

    public String getQuanTypeImg() {
        return QuanTypeImg;
    }

    public void setQuanTypeImg(String quanTypeImg) {
        QuanTypeImg = quanTypeImg;
    }

    private String QuanName;
    private String QuanTypeImg;

    public void setBrandLogo(String BrandLogo) {
        this.BrandLogo = BrandLogo;
    }

    /**
     * Btime and Etime are stored as given; nothing here parses or compares them, so their order is
     * not checked.
     */
    public void setBtime(String Btime) {
        this.Btime = Btime;
    }

    public void setEtime(String Etime) {
        this.Etime = Etime;
    }

    /**
     * Money is text, not a number, so callers must parse it before any arithmetic.
     */
    public void setMoney(String Money) {
        this.Money = Money;
    }

    public String getBrandLogo() {
        return this.BrandLogo;
    }

    public String getBtime() {
        return this.Btime;
    }

    public String getEtime() {
        return this.Etime;
    }

    public String getMoney() {
        return this.Money;
    }

    private String BrandLogo;
    private String Btime;
    private String Etime;
    private String Money;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getOt; getOt returns null until this is called.
     */
    public void setOt(List<ShopInfo> Ot) {
        this.ot = Ot;
    }

    public List<ShopInfo> getOt() {
        return this.ot;
    }

    private List<ShopInfo> ot;


    /**
     * Static nested type, so entries can be built without an outer QuanAndShopInfo instance.
     */
    public static class ShopInfo {
        private String Addr;
        /**
         * Distance is the only numeric field; unset it reads 0.0, so an unset distance cannot be
         * told apart from a distance of zero.
         */
        private double Distance;
        private String Flag;
        private String ShopId;
        private String Jd;
        private String ShopName;
        private String Tel;
        private String Wd;

        public double getDistance() {
            return Distance;
        }

        public void setDistance(double distance) {
            Distance = distance;
        }

        public String getShopId() {
            return ShopId;
        }

        public void setShopId(String shopId) {
            ShopId = shopId;
        }

        public String getFlag() {
            return Flag;
        }

        public void setFlag(String flag) {
            Flag = flag;
        }

        public void setAddr(String Addr) {
            this.Addr = Addr;
        }

        public void setJd(String Jd) {
            this.Jd = Jd;
        }

        public void setShopName(String ShopName) {
            this.ShopName = ShopName;
        }

        public void setTel(String Tel) {
            this.Tel = Tel;
        }

        public void setWd(String Wd) {
            this.Wd = Wd;
        }

        public String getAddr() {
            return this.Addr;
        }

        public String getJd() {
            return this.Jd;
        }

        public String getShopName() {
            return this.ShopName;
        }

        public String getTel() {
            return this.Tel;
        }

        public String getWd() {
            return this.Wd;
        }
    }
}
