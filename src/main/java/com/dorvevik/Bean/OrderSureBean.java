/*
 * Holds Result, Name, Tel, jf and Addr as strings, together with a list of ShopCarBean items, with
 * one setter and one getter for each field.
 */
package com.dorvevik.Bean;

import java.util.List;

public class OrderSureBean {
    /**
     * The field jf is lowercase unlike the others, yet its accessors are still named setJf and
     * getJf.
     */
    private String Result, Name, Tel, jf, Addr;
    private List<ShopCarBean> ot;

    public void setAddr(String addr) {
        this.Addr = addr;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setResult(String result) {
        this.Result = result;
    }

    public void setTel(String tel) {
        this.Tel = tel;
    }

    public void setJf(String jf) {
        this.jf = jf;
    }

    public void setOt(List<ShopCarBean> ot) {
        this.ot = ot;
    }

    public String getAddr() {
        return Addr;
    }

    public String getName() {
        return Name;
    }

    public String getResult() {
        return Result;
    }

    public String getTel() {
        return Tel;
    }

    public String getJf() {
        return jf;
    }

    public List<ShopCarBean> getOt() {
        return ot;
    }
}
