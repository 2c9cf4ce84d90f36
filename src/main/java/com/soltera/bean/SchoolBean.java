package com.soltera.bean;

import android.content.ContentValues;

/**
 * A school; getValues gives its row of the local table schools.
 */
public class SchoolBean {
    private String id;
    private String school;

    public void setId(String id) {
        this.id = id;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("sh_id", id);
        values.put("sh_school", school);
        return values;
    }
}
