/*
 * Holds one order line as fifteen string fields, among them Bh, ChId, OrderId, ProductCode,
 * ProductName, two money values, StateId, StateName, Tm, TmImg, Tel and Info. It is the element
 * type of OrderDetailsBean's ot list. Every getter returns exactly what its setter received.
 */
package com.dorvevik.Bean;

public class OrderListBean {

    private String Bh;
    private String ChId;
    private String Img;
    /**
     * Money and Money_Pay are separate strings; nothing here computes one from the other or checks
     * that they are numeric.
     */
    private String Money;
    private String Money_Pay;
    private String OrderId;
    private String OrderUrl;
    private String ProductCode;
    private String ProductName;
    private String StateId;
    private String StateName;
    /**
     * Unlike DanpinBean, Tm has no default here, so it reads as null rather than "0" until setTm
     * is called. Code that copies values between the two types should not rely on a default.
     */
    private String Tm;
    private String TmImg;
    private String Tel;
    private String Info;

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getBh() {
        return Bh;
    }

    public void setBh(String Bh) {
        this.Bh = Bh;
    }

    public String getChId() {
        return ChId;
    }

    public void setChId(String ChId) {
        this.ChId = ChId;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String Money) {
        this.Money = Money;
    }

    public String getMoney_Pay() {
        return Money_Pay;
    }

    public void setMoney_Pay(String Money_Pay) {
        this.Money_Pay = Money_Pay;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String OrderId) {
        this.OrderId = OrderId;
    }

    public String getOrderUrl() {
        return OrderUrl;
    }

    public void setOrderUrl(String OrderUrl) {
        this.OrderUrl = OrderUrl;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String ProductCode) {
        this.ProductCode = ProductCode;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public String getStateId() {
        return StateId;
    }

    /**
     * Sets only StateId; StateName must be set separately, since neither setter updates the other.
     */
    public void setStateId(String StateId) {
        this.StateId = StateId;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String StateName) {
        this.StateName = StateName;
    }

    public String getTm() {
        return Tm;
    }

    public void setTm(String Tm) {
        this.Tm = Tm;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public String getTmImg() {
        return TmImg;
    }

    public void setTmImg(String tmImg) {
        TmImg = tmImg;
    }
}
