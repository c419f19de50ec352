/*
 * Holds a single WordName string, set and read through one setter and one getter.
 */
package com.dorvevik.Bean;

public class HotWordBean {

    private String WordName;

    public void setWordName(String WordName) {
        this.WordName = WordName;
    }

    public String getWordName() {
        return WordName;
    }
}
