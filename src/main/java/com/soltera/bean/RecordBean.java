/*
 * Holds one shop order row as eighteen strings, one per JSON key of the same name, each set
 * through its matching setter. Fourteen fields can be read back; count, first_id, id and pay_id
 * have setters only. Prices, quantities and dates are kept as the received text, so no totals are
 * computed or checked here: sum_price is whatever the server sent, not price times number.
 */
package com.soltera.bean;

/**
 * A shop order row.
 */
public class RecordBean {
    private String c_status;
    private String goods_describe;
    private String goods_format;
    private String goods_id;
    /**
     * mall_order_id and order_id are independent strings, and this class does not relate them.
     */
    private String mall_order_id;
    private String nickname;
    private String number;
    private String order_id;
    /**
     * The payment status and the two order statuses, status and c_status, are separate raw
     * strings; their values are not checked against any set here.
     */
    private String pay_status;
    private String pic;
    /**
     * price, number and sum_price stay strings, so a caller that multiplies them must parse each
     * one and handle null or non-numeric text.
     */
    private String price;
    private String send_date;
    private String status;
    private String sum_price;
    private String count;
    private String first_id;
    private String id;
    private String pay_id;

    public String getC_status() {
        return c_status;
    }

    public String getGoods_describe() {
        return goods_describe;
    }

    public String getGoods_format() {
        return goods_format;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getMall_order_id() {
        return mall_order_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNumber() {
        return number;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_status() {
        return pay_status;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }

    public String getSend_date() {
        return send_date;
    }

    public String getStatus() {
        return status;
    }

    public String getSum_price() {
        return sum_price;
    }

    public void setC_status(String c_status) {
        this.c_status = c_status;
    }

    public void setGoods_describe(String goods_describe) {
        this.goods_describe = goods_describe;
    }

    public void setGoods_format(String goods_format) {
        this.goods_format = goods_format;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setMall_order_id(String mall_order_id) {
        this.mall_order_id = mall_order_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSum_price(String sum_price) {
        this.sum_price = sum_price;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setFirst_id(String first_id) {
        this.first_id = first_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }
}
