/*
 * Holds one message record as seven string fields, AddTime, Id, Img, Info, Title, TypeId and Read,
 * with a plain getter and setter for each.
 */
package com.dorvevik.Bean;

public class MessageBean {

    /**
     * AddTime is stored as text in whatever form the setter receives; nothing here parses or
     * checks it.
     */
    private String AddTime;
    private String Id;
    private String Img;
    private String Info;
    private String Title;
    private String TypeId;
    /**
     * Read is a string, not a boolean, so callers compare its text rather than testing it as a
     * flag.
     */
    private String Read;

    public String getRead() {
        return Read;
    }

    public void setRead(String read) {
        Read = read;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String AddTime) {
        this.AddTime = AddTime;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String Info) {
        this.Info = Info;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTypeId() {
        return TypeId;
    }

    public void setTypeId(String TypeId) {
        this.TypeId = TypeId;
    }
}
