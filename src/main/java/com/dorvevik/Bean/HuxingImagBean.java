/*
 * Stores five string fields, Img, LayoutId, LayoutName, CommunityName and RoomSum, each with a
 * setter and a getter that pass the reference through unchanged.
 */
package com.dorvevik.Bean;

public class HuxingImagBean {

    private String Img;
    private String LayoutId;
    private String LayoutName;
    private String CommunityName;
    /**
     * RoomSum is text, not a number, so parse it before comparing or counting, and expect null if
     * its setter was never called.
     */
    private String RoomSum;

    public void setImg(String Img) {
        this.Img = Img;
    }

    public void setLayoutId(String LayoutId) {
        this.LayoutId = LayoutId;
    }

    public void setLayoutName(String LayoutName) {
        this.LayoutName = LayoutName;
    }

    public String getImg() {
        return Img;
    }

    public String getLayoutId() {
        return LayoutId;
    }

    public String getLayoutName() {
        return LayoutName;
    }

    public void setCommunityName(String CommunityName) {
        this.CommunityName = CommunityName;
    }

    public String getCommunityName() {
        return CommunityName;
    }

    public void setRoomSum(String RoomSum) {
        this.RoomSum = RoomSum;
    }

    public String getRoomSum() {
        return RoomSum;
    }
}
