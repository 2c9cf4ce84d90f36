/*
 * Holds one collected goods row as five strings. goods_id can be set but has no getter; the other
 * four have both.
 */
package com.soltera.bean;

/**
 * A collected goods row.
 */
public class CartBean {
    private String goods_describe;
    /**
     * Kept as a string, unparsed.
     */
    private String ipriced;
    /**
     * like_id and goods_id are separate fields, and only like_id can be read back here.
     */
    private String like_id;
    private String pic;
    private String goods_id;

    public String getGoods_describe() {
        return goods_describe;
    }

    public String getIpriced() {
        return ipriced;
    }

    public String getLike_id() {
        return like_id;
    }

    public String getPic() {
        return pic;
    }

    public void setGoods_describe(String goods_describe) {
        this.goods_describe = goods_describe;
    }

    public void setIpriced(String ipriced) {
        this.ipriced = ipriced;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
}
