package com.dorvevik.Bean;

import java.util.List;

/**
 * A main category (Dl) with its sub-categories (Xl) in ot (c/ProductDl/, C/ProductSearch/).
 */
public class CategoryBean {

    private String DlId;
    private String DlName;
    private List<OtEntity> ot;

    public String getDlId() {
        return DlId;
    }

    public String getDlName() {
        return DlName;
    }

    public List<OtEntity> getOt() {
        return ot;
    }

    /**
     * Compared with equals by identity, which works because selections come from the same list.
     */
    public static class OtEntity {

        private String XlId;
        private String XlName;

        public String getXlId() {
            return XlId;
        }

        public String getXlName() {
            return XlName;
        }
    }
}
