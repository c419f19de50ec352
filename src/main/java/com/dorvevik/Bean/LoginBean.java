/*
 * Holds the string fields Result, Tip, UID, Tel and HeadImg, each written by its setter and
 * returned unchanged by its getter.
 */
package com.dorvevik.Bean;

public class LoginBean {
    /**
     * All five fields start as null with no default, so a caller that reads Result before it is
     * set gets null.
     */
    private String Result, Tip, UID,Tel,HeadImg;

    public void setResult(String result) {
        this.Result = result;
    }

    public void setTip(String tip) {
        this.Tip = tip;
    }

    public void setUID(String uid) {
        this.UID = uid;
    }

    public String getResult() {
        return Result;
    }

    public String getTip() {
        return Tip;
    }

    public String getUID() {
        return UID;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public String getTel() {
        return Tel;
    }

    public String getHeadImg() {
        return HeadImg;
    }
}
