/*
 * Holds one delivery address as plain fields with no logic. All values except is_checked are
 * strings, including is_main. add_time, user_id and is_checked have setters but no getters, so
 * they can be stored but not read back through this class.
 */
package com.soltera.bean;

/**
 * A delivery address of the user.
 */
public class AddressBean {
    /**
     * A primitive, so it is false until setIs_checked is called.
     */
    private boolean is_checked;
    private String address;
    private String id;
    /**
     * Kept as a string; this class does not check its values.
     */
    private String is_main;
    private String name;
    private String phone;
    private String add_time;
    private String user_id;

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getIs_main() {
        return is_main;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_main(String is_main) {
        this.is_main = is_main;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }
}
