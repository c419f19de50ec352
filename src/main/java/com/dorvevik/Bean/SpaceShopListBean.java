/*
 * Pairs a layout space name with a DanpinBean list; setOt keeps the caller's list reference, not a
 * copy, and getOt is null until set.
 */
package com.dorvevik.Bean;

import java.util.List;

public class SpaceShopListBean {
    private String LayoutSpaceName;
    public void setLayoutSpaceName(String LayoutSpaceName) {
        this.LayoutSpaceName = LayoutSpaceName;
    }
    public void setOt(List<DanpinBean> Ot) {
        this.ot = Ot;
    }
    public String getLayoutSpaceName() {
        return this.LayoutSpaceName;
    }
    public List<DanpinBean> getOt() {
        return this.ot;
    }
    private List<DanpinBean> ot;
}
