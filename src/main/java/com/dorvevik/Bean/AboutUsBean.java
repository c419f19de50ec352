package com.dorvevik.Bean;

/**
 * The about-us page data (Plugin/AboutUs): copyright line, share card, and the page URLs for the
 * terms (Tbsm), licence (Xkxy) and contact (Zcwm) entries.
 */
public class AboutUsBean {
    private String CopyRight;
    private String ShareImg;
    private String ShareInfo;
    private String ShareTitle;
    private String ShareUrl;
    private String Tbsm;
    private String Xkxy;
    private String Zcwm;
    public String getCopyRight() {
        return this.CopyRight;
    }
    public String getShareImg() {
        return this.ShareImg;
    }
    public String getShareInfo() {
        return this.ShareInfo;
    }
    public String getShareTitle() {
        return this.ShareTitle;
    }
    public String getShareUrl() {
        return this.ShareUrl;
    }
    public String getTbsm() {
        return this.Tbsm;
    }
    public String getXkxy() {
        return this.Xkxy;
    }
    public String getZcwm() {
        return this.Zcwm;
    }
}
