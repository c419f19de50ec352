/*
 * Holds six string fields, Result, Info, PName, PayMoney, Tip and Bh, set and read through plain
 * accessors with no checks, so a field that was never set reads as null.
 */
package com.dorvevik.Bean;

public class OrderSureResultBean {
    private String Result, Info, PName, PayMoney, Tip, Bh;

    public void setBh(String bh) {
        Bh = bh;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public void setPName(String PName) {
        this.PName = PName;
    }

    /**
     * Stores PayMoney as text exactly as given, so callers must parse it before any arithmetic.
     */
    public void setPayMoney(String PayMoney) {
        this.PayMoney = PayMoney;
    }

    public void setResult(String result) {
        this.Result = result;
    }

    public void setTip(String tip) {
        this.Tip = tip;
    }

    public String getBh() {
        return Bh;
    }

    public String getInfo() {
        return Info;
    }

    public String getPName() {
        return PName;
    }

    public String getPayMoney() {
        return PayMoney;
    }

    public String getResult() {
        return Result;
    }

    public String getTip() {
        return Tip;
    }
}
