/*
 * Pairs a Result string with a Tip string; each setter stores its argument as given and each
 * getter returns it, null until set.
 */
package com.dorvevik.Bean;

public class ResultSimpleBean {
    private String Result;
    private String Tip;

    public void setResult(String Result) {
        this.Result = Result;
    }

    public void setTip(String Tip) {
        this.Tip = Tip;
    }

    public String getResult() {
        return this.Result;
    }

    public String getTip() {
        return this.Tip;
    }
}
