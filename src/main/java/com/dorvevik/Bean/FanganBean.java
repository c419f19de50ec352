/*
 * Carries one record of image, URL, name and count fields as strings, filled through setters and
 * read back through getters with no validation. Like DanpinBean it is Serializable. Beyond storing
 * values, its only behaviour is the default value on two of its fields.
 */
package com.dorvevik.Bean;

import java.io.Serializable;

public class FanganBean implements Serializable {
    /**
     * These eleven fields, split over two lines, share one declaration with no initialiser, so
     * each is null until its setter runs.
     */
    private String Img, PageSum, PanoramaUrl, PlId, PlName, PlTitle, Result, DesignerImg, DesignerUrl, Glasses,
            ShareUrl;
    /**
     * FavouriteSum and NewImg start as "0", so a getter called before any setter returns "0"
     * rather than null. Passing null to either setter removes that default.
     */
    private String FavouriteSum = "0",NewImg="0";

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public void setFavouriteSum(String favouriteSum) {
        FavouriteSum = favouriteSum;
    }

    public void setImg(String img) {
        this.Img = img;
    }

    public void setPageSum(String pageSum) {
        this.PageSum = pageSum;
    }

    public void setPanoramaUrl(String panoramaUrl) {
        this.PanoramaUrl = panoramaUrl;
    }

    public void setPlId(String plId) {
        this.PlId = plId;
    }

    public void setPlName(String plName) {
        this.PlName = plName;
    }

    public void setPlTitle(String plTitle) {
        this.PlTitle = plTitle;
    }

    public void setResult(String result) {
        this.Result = result;
    }

    /**
     * Returns the count as text, so parse it before any arithmetic.
     */
    public String getFavouriteSum() {
        return FavouriteSum;
    }

    public String getImg() {
        return Img;
    }

    public String getPageSum() {
        return PageSum;
    }

    public String getPanoramaUrl() {
        return PanoramaUrl;
    }

    public String getPlId() {
        return PlId;
    }

    public String getPlName() {
        return PlName;
    }

    public String getPlTitle() {
        return PlTitle;
    }

    public String getResult() {
        return Result;
    }

    public void setDesignerImg(String designerImg) {
        DesignerImg = designerImg;
    }

    public void setDesignerUrl(String designerUrl) {
        DesignerUrl = designerUrl;
    }

    public void setGlasses(String glasses) {
        Glasses = glasses;
    }

    public String getDesignerImg() {
        return DesignerImg;
    }

    public String getDesignerUrl() {
        return DesignerUrl;
    }

    public String getGlasses() {
        return Glasses;
    }

    public String getNewImg() {
        return NewImg;
    }

    public void setNewImg(String newImg) {
        NewImg = newImg;
    }
}
