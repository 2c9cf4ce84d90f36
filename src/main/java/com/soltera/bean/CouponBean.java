/*
 * Holds one coupon as eight strings with no logic. full and use_range can be set but have no
 * getter; the other six fields have both.
 */
package com.soltera.bean;

/**
 * A coupon of the user.
 */
public class CouponBean {
    /**
     * Kept as a string; this class does not check its values.
     */
    private String can_use;
    /**
     * cut and full are amounts stored as strings; nothing here parses or compares them.
     */
    private String cut;
    /**
     * Not parsed, so this class never checks whether the coupon has expired.
     */
    private String end_time;
    private String first_word;
    private String id;
    private String tag;
    private String full;
    private String use_range;

    public String getCan_use() {
        return can_use;
    }

    public String getCut() {
        return cut;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getFirst_word() {
        return first_word;
    }

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public void setCan_use(String can_use) {
        this.can_use = can_use;
    }

    public void setCut(String cut) {
        this.cut = cut;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFirst_word(String first_word) {
        this.first_word = first_word;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setUse_range(String use_range) {
        this.use_range = use_range;
    }
}
