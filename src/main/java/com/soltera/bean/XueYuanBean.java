/*
 * Holds one department row as two strings, id and department, each with a getter and a setter.
 */
package com.soltera.bean;

/**
 * A department of a school.
 */
public class XueYuanBean {
    private String department;
    private String id;

    public String getDepartment() {
        return department;
    }

    public String getId() {
        return id;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setId(String id) {
        this.id = id;
    }
}
