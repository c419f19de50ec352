/*
 * Combines an OverTime string and a Title with a list of DanpinBean product records, so one
 * instance carries a heading plus its products. OverTime stays as text and is never parsed here.
 */
package com.dorvevik.Bean;

import java.util.List;

public class MiaoShaBean {

    private String OverTime;
    private String Title;
    private List<DanpinBean> ot;

    public String getOverTime() {
        return OverTime;
    }

    public void setOverTime(String OverTime) {
        this.OverTime = OverTime;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public List<DanpinBean> getOt() {
        return ot;
    }

    public void setOt(List<DanpinBean> ot) {
        this.ot = ot;
    }

}
