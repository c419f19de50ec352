/*
 * Gson fills these fields by their names, so AreaName, ot and RangeName must keep matching the
 * server's JSON keys; ot lists the area's ranges.
 */
package com.dorvevik.Bean;

import java.util.List;

/**
 * An area with its ranges (Member/AreaRange/{code}).
 */
public class AreaRangeBean {

    private String AreaName;
    private List<Range> ot;

    public String getAreaName() {
        return AreaName;
    }

    public List<Range> getOt() {
        return ot;
    }

    public static class Range {

        private String RangeName;

        public String getRangeName() {
            return RangeName;
        }
    }
}
