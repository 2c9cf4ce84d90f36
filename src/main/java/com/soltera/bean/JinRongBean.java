/*
 * Holds one tile as seven strings: name, word, picture key, link URL, type, id and is_show. id and
 * is_show have setters but no getters, so they cannot be read through this class.
 */
package com.soltera.bean;

/**
 * A finance tile.
 */
public class JinRongBean {
    /**
     * Kept as received; nothing here checks its form.
     */
    private String link_url;
    private String name;
    private String pic;
    /**
     * Kept as a string; this class does not check its values.
     */
    private String type;
    private String word;
    private String id;
    private String is_show;

    public String getLink_url() {
        return link_url;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }

    public String getWord() {
        return word;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }
}
