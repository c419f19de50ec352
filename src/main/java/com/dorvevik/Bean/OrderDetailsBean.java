/*
 * Describes one order with header strings such as Bh, the Shr fields, StateId, StateName and
 * SjTel, plus two lists: OrderTime, holding the nested OrderTimeBean type, and ot, holding
 * OrderListBean entries. Each field is stored and returned as given, with no checks.
 */
package com.dorvevik.Bean;

import java.util.List;

public class OrderDetailsBean {

    private String Bh;
    private String ShrAddr;
    private String ShrName;
    private String ShrTel;
    private String StateName;
    /**
     * Two different things share the name OrderTime: this list field and the string inside each
     * OrderTimeBean. getOrderTime on the outer bean returns a list, while the nested one returns a
     * string.
     */
    private List<OrderTimeBean> OrderTime;
    private List<OrderListBean> ot;
    /**
     * StateId and StateName are set independently, and nothing keeps them consistent with each
     * other.
     */
    private String StateId;
    private String SjTel;

    public String getSjTel() {
        return SjTel;
    }

    public void setSjTel(String sjTel) {
        SjTel = sjTel;
    }

    public String getStateId() {
        return StateId;
    }

    public void setStateId(String stateId) {
        StateId = stateId;
    }

    public String getBh() {
        return Bh;
    }

    public void setBh(String Bh) {
        this.Bh = Bh;
    }

    public String getShrAddr() {
        return ShrAddr;
    }

    public void setShrAddr(String ShrAddr) {
        this.ShrAddr = ShrAddr;
    }

    public String getShrName() {
        return ShrName;
    }

    public void setShrName(String ShrName) {
        this.ShrName = ShrName;
    }

    public String getShrTel() {
        return ShrTel;
    }

    public void setShrTel(String ShrTel) {
        this.ShrTel = ShrTel;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String StateName) {
        this.StateName = StateName;
    }

    public List<OrderTimeBean> getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(List<OrderTimeBean> OrderTime) {
        this.OrderTime = OrderTime;
    }

    public List<OrderListBean> getOt() {
        return ot;
    }

    public void setOt(List<OrderListBean> ot) {
        this.ot = ot;
    }

    public static class OrderTimeBean {

        private String OrderTime;

        public String getOrderTime() {
            return OrderTime;
        }

        public void setOrderTime(String OrderTime) {
            this.OrderTime = OrderTime;
        }
    }
}
