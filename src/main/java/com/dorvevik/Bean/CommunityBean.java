package com.dorvevik.Bean;

/**
 * A community found by name (C/FindCommunity/).
 */
public class CommunityBean {
    private String CommunityId;
    private String CommunityName;
    public String getCommunityName() {
        return this.CommunityName;
    }
}
