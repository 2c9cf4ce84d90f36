/*
 * Holds one category as three strings. first and id can be read and written, while assort can only
 * be set.
 */
package com.soltera.bean;

/**
 * A first-level shop category.
 */
public class LeftSortBean {
    private String first;
    private String id;
    private String assort;

    public String getFirst() {
        return first;
    }

    public String getId() {
        return id;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAssort(String assort) {
        this.assort = assort;
    }
}
