/*
 * Holds one product record as plain text fields, each set and read through a matching getter and
 * setter with no checks or conversion. Instances are Serializable, and every field is a String, so
 * a whole instance can be written out with Java serialization. MiaoShaBean keeps a list of these
 * as its ot items.
 */
package com.dorvevik.Bean;

import java.io.Serializable;

public class DanpinBean implements Serializable {
    /**
     * All values, including the three Money fields and PageSum, are kept as strings, so callers
     * must parse them before doing arithmetic. A field that was never set reads back as null,
     * except Tm, which starts as "0" until setTm replaces it.
     */
    private String Titlename, BrandId, Img, Money, Money_MJ, Money_Pay, PageSum, ProductCode, ProductName, ProductUrl, ShareUrl, Tm = "0", TmImg, TmTitle;

    public String getTitlename() {
        return Titlename;
    }

    public void setTitlename(String titlename) {
        Titlename = titlename;
    }

    public String getBrandId() {
        return BrandId;
    }

    public void setBrandId(String brandId) {
        BrandId = brandId;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        Money = money;
    }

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

    public String getPageSum() {
        return PageSum;
    }

    public void setPageSum(String pageSum) {
        PageSum = pageSum;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductUrl() {
        return ProductUrl;
    }

    public void setProductUrl(String productUrl) {
        ProductUrl = productUrl;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    /**
     * Returns "0" on a fresh instance, but after setTm(null) it returns null, so the default is
     * not a guarantee.
     */
    public String getTm() {
        return Tm;
    }

    public void setTm(String tm) {
        Tm = tm;
    }

    public String getTmImg() {
        return TmImg;
    }

    public void setTmImg(String tmImg) {
        TmImg = tmImg;
    }

    public String getTmTitle() {
        return TmTitle;
    }

    public void setTmTitle(String tmTitle) {
        TmTitle = tmTitle;
    }

}
