/*
 * Carries one goods row as strings with no parsing, so prices, counts and the picture key stay as
 * received. Every field has a setter; comment_times has no getter, so it cannot be read back
 * through this class.
 */
package com.soltera.bean;

/**
 * A goods row of the shop list.
 */
public class BangGouBean {
    /**
     * The count is a string, so it must be parsed before any arithmetic.
     */
    private String buy_count;
    private String goods_describe;
    private String head;
    private String id;
    /**
     * Both prices are strings; comparing or subtracting them needs parsing first, and nothing here
     * catches a blank or malformed value.
     */
    private String old_price;
    private String pic;
    private String price;
    private String comment_times;

    public String getBuy_count() {
        return buy_count;
    }

    public String getGoods_describe() {
        return goods_describe;
    }

    public String getHead() {
        return head;
    }

    public String getId() {
        return id;
    }

    public String getOld_price() {
        return old_price;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }

    public void setBuy_count(String buy_count) {
        this.buy_count = buy_count;
    }

    public void setGoods_describe(String goods_describe) {
        this.goods_describe = goods_describe;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setComment_times(String comment_times) {
        this.comment_times = comment_times;
    }
}
