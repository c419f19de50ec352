package com.dorvevik.Bean;

/**
 * A home banner or entry-row item (Plugin/Banner/, Plugin/Lm/). Type is a numeric string; Info
 * holds the JSON of a FanganBean or DanpinBean as a string.
 */
public class BannerBean {
    private String Img;
    private String Type;
    private String Title;
    private String Url;
    private String BannerName;
    private String ShareUrl;
    private String ShareImg;
    private String Info;
    public String getImg() {
        return this.Img;
    }
    public String getType() {
        return this.Type;
    }
    public String getTitle() {
        return this.Title;
    }
    public String getUrl() {
        return this.Url;
    }
    public String getBannerName() {
        return this.BannerName;
    }
    public String getShareUrl() {
        return this.ShareUrl;
    }
    public String getShareImg() {
        return this.ShareImg;
    }
    public String getInfo() {
        return this.Info;
    }
}
