package com.dorvevik.Bean;

/**
 * A search filter (Plugin/ConditionList/). ValueName is the query-parameter name under which the
 * chosen option's Id is sent.
 */
public class ConditionListBean {
    private String ConditionId;
    private String ConditionName;
    private String ValueName;
    public String getConditionId() {
        return this.ConditionId;
    }
    public String getConditionName() {
        return this.ConditionName;
    }
    public String getValueName() {
        return this.ValueName;
    }
}
