package com.dorvevik.Bean;

/**
 * Pairs a brand id with its display name (Plugin/BrandList/), like ShopIDNameBean.
 */
public class BrandIDNameBean {
    private String BrandId;
    private String BrandName;
    public String getBrandId() {
        return this.BrandId;
    }
    public String getBrandName() {
        return this.BrandName;
    }
}
