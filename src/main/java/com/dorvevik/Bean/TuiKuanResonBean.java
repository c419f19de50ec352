/*
 * Pairs an Id string with a TypeName string; both are stored as given and read back unchanged,
 * null until set.
 */
package com.dorvevik.Bean;

public class TuiKuanResonBean {
    private String Id;
    private String TypeName;

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setTypeName(String TypeName) {
        this.TypeName = TypeName;
    }

    public String getId() {
        return this.Id;
    }

    public String getTypeName() {
        return this.TypeName;
    }
}
