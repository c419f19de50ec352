/*
 * Carries eight string fields, from BrandName to xlq, each with a setter and getter that store and
 * return the value unchanged.
 */
package com.dorvevik.Bean;

public class RedPackageBean {
    private String BrandName;
    private String Day;
    private String HdName;
    private String Img;
    private String Money;
    private String PageSum;
    private String Url;
    private String xlq;
    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }
    public void setDay(String Day) {
        this.Day = Day;
    }
    public void setHdName(String HdName) {
        this.HdName = HdName;
    }
    public void setImg(String Img) {
        this.Img = Img;
    }
    public void setMoney(String Money) {
        this.Money = Money;
    }
    /**
     * PageSum, Day and Money are held as text; nothing here parses them, so a non-numeric value is
     * kept as given.
     */
    public void setPageSum(String PageSum) {
        this.PageSum = PageSum;
    }
    public void setUrl(String Url) {
        this.Url = Url;
    }

    /**
     * xlq keeps its lowercase name in the field, while the accessors are named setXlq and getXlq.
     */
    public void setXlq(String xlq) {
        this.xlq = xlq;
    }

    public String getBrandName() {
        return this.BrandName;
    }
    public String getDay() {
        return this.Day;
    }
    public String getHdName() {
        return this.HdName;
    }
    public String getImg() {
        return this.Img;
    }
    public String getMoney() {
        return this.Money;
    }
    public String getPageSum() {
        return this.PageSum;
    }
    public String getUrl() {
        return this.Url;
    }

    public String getXlq() {
        return xlq;
    }
}
