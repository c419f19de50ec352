/*
 * Pairs AreaId and AreaName with a list of OtEntity items, each carrying a CommunityId and a
 * CommunityName, all held as strings.
 */
package com.dorvevik.Bean;

import java.util.List;

public class HomePositionBean {

    private String AreaId;
    private String AreaName;
    private List<OtEntity> ot;

    public void setAreaId(String AreaId) {
        this.AreaId = AreaId;
    }

    public void setAreaName(String AreaName) {
        this.AreaName = AreaName;
    }

    public void setOt(List<OtEntity> ot) {
        this.ot = ot;
    }

    public String getAreaId() {
        return AreaId;
    }

    public String getAreaName() {
        return AreaName;
    }

    /**
     * Returns the stored list itself, or null if setOt was never called, so check for null before
     * iterating.
     */
    public List<OtEntity> getOt() {
        return ot;
    }

    /**
     * This is a different type from H5MSBean.OtEntity despite having the same simple name, so
     * qualify it where both are in use.
     */
    public static class OtEntity {

        private String CommunityId;
        private String CommunityName;

        public void setCommunityId(String CommunityId) {
            this.CommunityId = CommunityId;
        }

        public void setCommunityName(String CommunityName) {
            this.CommunityName = CommunityName;
        }

        public String getCommunityId() {
            return CommunityId;
        }

        public String getCommunityName() {
            return CommunityName;
        }
    }
}
