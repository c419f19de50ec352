/*
 * Pairs a shop id with a shop name, both strings that are stored and returned unchanged and stay
 * null until set.
 */
package com.dorvevik.Bean;

public class ShopIDNameBean {
    private String ShopId;
    private String ShopName;
    public void setShopId(String ShopId) {
        this.ShopId = ShopId;
    }
    public void setShopName(String ShopName) {
        this.ShopName = ShopName;
    }
    public String getShopId() {
        return this.ShopId;
    }
    public String getShopName() {
        return this.ShopName;
    }
}
