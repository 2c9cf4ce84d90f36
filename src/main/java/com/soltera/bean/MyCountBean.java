/*
 * Holds one loan row as twelve string fields, each filled by a setter named after its JSON key.
 * Every field but day has a getter; day can only be set. Amounts such as money and
 * over_return_fee, and dates such as give_date and return_date, stay as the received text, so any
 * arithmetic or date comparison needs parsing by the caller. A missing key leaves its field null.
 */
package com.soltera.bean;

/**
 * A loan row.
 */
public class MyCountBean {
    private String add_date;
    /**
     * c_status and status are separate keys, and nothing here links one to the other.
     */
    private String c_status;
    private String down_text;
    private String give_date;
    private String id;
    /**
     * Money stays a string, so "10" and "10.00" are different values to equals.
     */
    private String money;
    private String over_return_fee;
    private String return_date;
    private String right_text;
    private String status;
    private String up_text;
    private String day;

    public String getAdd_date() {
        return add_date;
    }

    public String getC_status() {
        return c_status;
    }

    public String getDown_text() {
        return down_text;
    }

    public String getGive_date() {
        return give_date;
    }

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getOver_return_fee() {
        return over_return_fee;
    }

    public String getReturn_date() {
        return return_date;
    }

    public String getRight_text() {
        return right_text;
    }

    public String getStatus() {
        return status;
    }

    public String getUp_text() {
        return up_text;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public void setC_status(String c_status) {
        this.c_status = c_status;
    }

    public void setDown_text(String down_text) {
        this.down_text = down_text;
    }

    public void setGive_date(String give_date) {
        this.give_date = give_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOver_return_fee(String over_return_fee) {
        this.over_return_fee = over_return_fee;
    }

    public void setReturn_date(String return_date) {
        this.return_date = return_date;
    }

    public void setRight_text(String right_text) {
        this.right_text = right_text;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUp_text(String up_text) {
        this.up_text = up_text;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
