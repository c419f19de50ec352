/*
 * Carries Result and Result_Info strings; both fields are public, so callers can read or write
 * them directly as well as through the accessors.
 */
package com.dorvevik.Bean;

public class QUseUpdateBean {
    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getResult_Info() {
        return Result_Info;
    }

    public void setResult_Info(String result_Info) {
        Result_Info = result_Info;
    }

    public String Result;
    public String Result_Info;

}
