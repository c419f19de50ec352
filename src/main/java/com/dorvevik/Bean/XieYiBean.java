/*
 * Carries six string fields, Bh, Info, Money, PName, Result and Tip, each with a setter and getter
 * that store and return the value unchanged.
 */
package com.dorvevik.Bean;

public class XieYiBean {
    private String Bh;

    public void setBh(String Bh) {
        this.Bh = Bh;
    }

    public void setInfo(String Info) {
        this.Info = Info;
    }

    public void setMoney(String Money) {
        this.Money = Money;
    }

    public void setPName(String PName) {
        this.PName = PName;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public void setTip(String Tip) {
        this.Tip = Tip;
    }

    public String getBh() {
        return this.Bh;
    }

    public String getInfo() {
        return this.Info;
    }

    public String getMoney() {
        return this.Money;
    }

    public String getPName() {
        return this.PName;
    }

    public String getResult() {
        return this.Result;
    }

    public String getTip() {
        return this.Tip;
    }

    /**
     * These fields are declared after the accessors that use them; Java resolves fields by name
     * within the class, so the order has no effect.
     */
    private String Info;
    private String Money;
    private String PName;
    private String Result;
    private String Tip;
}
