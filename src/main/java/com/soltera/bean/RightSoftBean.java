/*
 * Holds one second-level shop category as strings bound from JSON keys of the same names. id, pic,
 * second, tag and tag_color can be read and written; assort and first are set only, so their
 * values are held but not exposed by this class.
 */
package com.soltera.bean;

/**
 * A second-level shop category.
 */
public class RightSoftBean {
    private String id;
    private String pic;
    private String second;
    private String tag;
    /**
     * The colour is kept as sent; nothing here parses it.
     */
    private String tag_color;
    private String assort;
    private String first;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getSecond() {
        return second;
    }

    public String getTag() {
        return tag;
    }

    public String getTag_color() {
        return tag_color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTag_color(String tag_color) {
        this.tag_color = tag_color;
    }

    public void setAssort(String assort) {
        this.assort = assort;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
