/*
 * Extends BrandQuanBean with seven more string fields: a result, a discount, three money values
 * and two URL strings, each with a setter and getter that store and return the value unchanged.
 */
package com.dorvevik.Bean;

public class QuanXieYiBean extends BrandQuanBean{

    private String Result;
    private String Discount;
    private String MemberQuanMoney;
    private String Money;
    /**
     * Money_Pp and MemberQuanMoney are separate fields from Money; setting one leaves the others
     * untouched.
     */
    private String Money_Pp;
    private String QuanInfoUrl;
    private String QuanQrUrl;
    public void setDiscount(String Discount) {
        this.Discount = Discount;
    }
    public String getDiscount() {
        return this.Discount;
    }
    public void setMemberQuanMoney(String MemberQuanMoney) {
        this.MemberQuanMoney = MemberQuanMoney;
    }
    public String getMemberQuanMoney() {
        return this.MemberQuanMoney;
    }
    public void setMoney(String Money) {
        this.Money = Money;
    }
    public String getMoney() {
        return this.Money;
    }
    public void setMoney_Pp(String Money_Pp) {
        this.Money_Pp = Money_Pp;
    }
    public String getMoney_Pp() {
        return this.Money_Pp;
    }
    /**
     * The URL fields are plain strings; nothing here checks their format.
     */
    public void setQuanInfoUrl(String QuanInfoUrl) {
        this.QuanInfoUrl = QuanInfoUrl;
    }
    public String getQuanInfoUrl() {
        return this.QuanInfoUrl;
    }
    public void setQuanQrUrl(String QuanQrUrl) {
        this.QuanQrUrl = QuanQrUrl;
    }
    public String getQuanQrUrl() {
        return this.QuanQrUrl;
    }
    public void setResult(String Result) {
        this.Result = Result;
    }
    public String getResult() {
        return this.Result;
    }

}
