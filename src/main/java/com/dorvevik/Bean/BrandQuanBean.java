/*
 * Coupon record filled by Gson from its field names and passed between screens as a Serializable
 * extra. The setters let callers build or change one, and toString prints all eight fields.
 */
package com.dorvevik.Bean;

import java.io.Serializable;

/**
 * A brand coupon (C/QList/). It travels as the "QuanInfo" extra, hence Serializable. QuanXieYiBean
 * extends it, so no field here may share a name with one there (Gson rejects that).
 */
public class BrandQuanBean implements Serializable {

    /**
     * Field names are the JSON keys, so renaming one stops Gson from filling it. With no
     * serialVersionUID declared, changing the fields also changes the default one Java computes.
     */
    private String Img;
    private String Bh;
    private String QuanId;
    private String QuanName;
    private String QuanMoney;
    private String QuanMoney_Pay;
    private String QuanBz;
    private String QuanUrl;
    public String getImg() {
        return this.Img;
    }
    public void setBh(String Bh) {
        this.Bh = Bh;
    }
    public String getBh() {
        return this.Bh;
    }
    public void setQuanId(String QuanId) {
        this.QuanId = QuanId;
    }
    public String getQuanId() {
        return this.QuanId;
    }
    public void setQuanName(String QuanName) {
        this.QuanName = QuanName;
    }
    public String getQuanName() {
        return this.QuanName;
    }
    public void setQuanMoney(String QuanMoney) {
        this.QuanMoney = QuanMoney;
    }
    public void setQuanMoney_Pay(String QuanMoney_Pay) {
        this.QuanMoney_Pay = QuanMoney_Pay;
    }
    public String getQuanMoney_Pay() {
        return this.QuanMoney_Pay;
    }
    public void setQuanBz(String QuanBz) {
        this.QuanBz = QuanBz;
    }
    public String getQuanBz() {
        return this.QuanBz;
    }
    public void setQuanUrl(String QuanUrl) {
        this.QuanUrl = QuanUrl;
    }
    public String getQuanUrl() {
        return this.QuanUrl;
    }

    /**
     * Debug text with every field; fields that are null print as "null".
     */
    @Override
    public String toString() {
        return "BrandQuanBean{Img=" + Img + ", Bh=" + Bh + ", QuanId=" + QuanId + ", QuanName=" + QuanName
                + ", QuanMoney=" + QuanMoney + ", QuanMoney_Pay=" + QuanMoney_Pay + ", QuanBz=" + QuanBz
                + ", QuanUrl=" + QuanUrl + "}";
    }
}
