/*
 * Groups an HdName string and a Heigth string with a list of OtEntity entries, each holding an
 * Img, a Type and a Url, all as strings. Unlike DanpinBean, it is not Serializable.
 */
package com.dorvevik.Bean;

import java.util.List;

public class H5MSBean {

    private String HdName;
    private String Heigth;
    private List<OtEntity> ot;

    public void setHdName(String HdName) {
        this.HdName = HdName;
    }

    public void setHeigth(String Heigth) {
        this.Heigth = Heigth;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through getOt.
     */
    public void setOt(List<OtEntity> ot) {
        this.ot = ot;
    }

    public String getHdName() {
        return HdName;
    }

    public String getHeigth() {
        return Heigth;
    }

    public List<OtEntity> getOt() {
        return ot;
    }

    public static class OtEntity {

        private String Img;
        private String Type;
        private String Url;

        public void setImg(String Img) {
            this.Img = Img;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public void setUrl(String Url) {
            this.Url = Url;
        }

        public String getImg() {
            return Img;
        }

        public String getType() {
            return Type;
        }

        public String getUrl() {
            return Url;
        }
    }
}
