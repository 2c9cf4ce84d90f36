/*
 * Holds a fixed tile: all three values are set once in the constructor and only read afterwards,
 * since there are no setters.
 */
package com.soltera.bean;

/**
 * An article category tile: name, picture and id.
 */
public class ProductListBean {
    private String proName;
    private String imgUrl;
    private String id;

    public ProductListBean(String proName, String imgUrl, String id) {
        this.proName = proName;
        this.imgUrl = imgUrl;
        this.id = id;
    }

    public String getProName() {
        return proName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getId() {
        return id;
    }
}
