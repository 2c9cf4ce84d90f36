/*
 * Holds one article row as sixteen strings named after their JSON keys, plus the boolean liked.
 * Fourteen strings have getters; sort and type_id are set only. Counts such as collect, comment
 * and read_times stay as text, so showing them needs no parsing but changing them does, and a
 * missing key leaves its field null.
 */
package com.soltera.bean;

/**
 * An article ("her say") row.
 */
public class TaShuoBean {
    /**
     * collect is a count string kept apart from liked; toggling liked does not change it.
     */
    private String collect;
    private String comment;
    private String content;
    private String head;
    private String id;
    /**
     * like_id and liked are independent: setting one never updates the other.
     */
    private String like_id;
    private String link_url;
    /**
     * media_type and type are stored verbatim; nothing limits them to known values.
     */
    private String media_type;
    private String pic;
    private String read_times;
    private String tag;
    private String time;
    /**
     * topic_enable is a raw string, not a boolean, so callers compare its text.
     */
    private String topic_enable;
    private String type;
    private String sort;
    private String type_id;
    /** Collected by the user on this screen (a topic card's collect icon). */
    private boolean liked;

    public String getCollect() {
        return collect;
    }

    public String getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public String getHead() {
        return head;
    }

    public String getId() {
        return id;
    }

    public String getLike_id() {
        return like_id;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getPic() {
        return pic;
    }

    public String getRead_times() {
        return read_times;
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }

    public String getTopic_enable() {
        return topic_enable;
    }

    public String getType() {
        return type;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setRead_times(String read_times) {
        this.read_times = read_times;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTopic_enable(String topic_enable) {
        this.topic_enable = topic_enable;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    /**
     * Starts false for every new row, as a Java boolean field defaults to false.
     */
    public boolean isLiked() {
        return liked;
    }

    /**
     * Only this setter changes liked.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
