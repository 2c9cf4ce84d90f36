package com.soltera.bean;

/**
 * A major; SortLetters is the first pinyin letter (or "#") used by the side bar.
 */
public class ZhuanYeBean {
    private String id;
    private String major;
    private String sortLetters;

    public String getId() {
        return id;
    }

    public String getMajor() {
        return major;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
