/*
 * Plain holder for one trade row, with a getter and setter for each of its four string fields.
 * Binding fills the fields through the setters.
 */
package com.soltera.bean;

/**
 * A wallet trade row; bound by fastjson to trade_record data.
 */
public class BusinessRecordBean {
    private String trade_type;
    private String body;
    /**
     * Binding matches data keys to setter names, so renaming setCreat_time would leave this field
     * unfilled.
     */
    private String creat_time;
    /**
     * The amount is kept as received, with its sign and format unchanged.
     */
    private String pay_money;

    public String getTrade_type() {
        return trade_type;
    }

    public String getBody() {
        return body;
    }

    public String getCreat_time() {
        return creat_time;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreat_time(String creat_time) {
        this.creat_time = creat_time;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }
}
