/*
 * Holds a person record of eight string fields, Name, Tel, Addr, Id, UID, Area, Range and Flag. It
 * is Serializable, so whole instances can be written out with Java serialization.
 */
package com.dorvevik.Bean;

import java.io.Serializable;

public class PeopleInfoBean implements Serializable {
    /**
     * Area and Range start as empty strings rather than null, so they can be concatenated or
     * checked with isEmpty before any setter runs. The other six fields start as null.
     */
    private String Name, Tel, Addr, Id, UID, Area = "", Range = "", Flag;

    public void setAddr(String addr) {
        this.Addr = addr;
    }

    public void setArea(String area) {
        this.Area = area;
    }

    public void setFlag(String flag) {
        this.Flag = flag;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setRange(String range) {
        this.Range = range;
    }

    public void setTel(String tel) {
        this.Tel = tel;
    }

    public void setUID(String uid) {
        this.UID = uid;
    }

    public String getAddr() {
        return Addr;
    }

    public String getArea() {
        return Area;
    }

    public String getFlag() {
        return Flag;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getRange() {
        return Range;
    }

    public String getTel() {
        return Tel;
    }

    public String getUID() {
        return UID;
    }
}
