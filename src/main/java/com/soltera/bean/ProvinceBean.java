/*
 * Holds one province row as two strings, pr_id and pr_province, filled through setters named after
 * the JSON keys.
 */
package com.soltera.bean;

/**
 * A province.
 */
public class ProvinceBean {
    private String pr_id;
    private String pr_province;

    public String getPr_id() {
        return pr_id;
    }

    public String getPr_province() {
        return pr_province;
    }

    public void setPr_id(String pr_id) {
        this.pr_id = pr_id;
    }

    public void setPr_province(String pr_province) {
        this.pr_province = pr_province;
    }
}
