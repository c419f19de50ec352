/*
 * Holds a Title, an Img and a Url as strings, with a plain setter and getter for each and no
 * checks, so any field that was never set reads back as null.
 */
package com.dorvevik.Bean;

public class HuoDongTop {

    private String Title;
    private String Img;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getImg() {
        return Img;
    }

    public String getUrl() {
        return Url;
    }
}
