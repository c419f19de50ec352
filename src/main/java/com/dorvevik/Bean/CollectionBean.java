/*
 * Read-only product record: Gson fills the five fields from JSON keys of the same names, and
 * callers read them through the getters.
 */
package com.dorvevik.Bean;

/**
 * A product in the (unused) collection list.
 */
public class CollectionBean {
    private String Img;
    private String Money;
    private String PName;
    private String QuanMoney;
    private String QuanName;
    public String getImg() {
        return this.Img;
    }
    public String getMoney() {
        return this.Money;
    }
    public String getPName() {
        return this.PName;
    }
    public String getQuanMoney() {
        return this.QuanMoney;
    }
    public String getQuanName() {
        return this.QuanName;
    }
}
