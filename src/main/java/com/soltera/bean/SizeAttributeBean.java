package com.soltera.bean;

/**
 * One value of a goods size attribute, with its chosen state.
 */
public class SizeAttributeBean {
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
