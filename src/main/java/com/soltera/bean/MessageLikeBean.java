/*
 * Holds one like message as eight strings, each with a getter and a setter, so every field can be
 * read back. None is parsed.
 */
package com.soltera.bean;

/**
 * A like message; bound by fastjson.
 */
public class MessageLikeBean {
    /**
     * click_user_id, like_id and mission_id are ids kept as received; this class does not check
     * them.
     */
    private String click_user_id;
    /**
     * Not parsed, so its format is whatever the source gave.
     */
    private String date_time;
    private String head_pic;
    private String like_id;
    private String mission_id;
    /**
     * my_comment and my_nickname are stored beside nickname and head_pic as separate fields, each
     * with its own accessors.
     */
    private String my_comment;
    private String my_nickname;
    private String nickname;

    public String getClick_user_id() {
        return click_user_id;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getLike_id() {
        return like_id;
    }

    public String getMission_id() {
        return mission_id;
    }

    public String getMy_comment() {
        return my_comment;
    }

    public String getMy_nickname() {
        return my_nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setClick_user_id(String click_user_id) {
        this.click_user_id = click_user_id;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public void setMission_id(String mission_id) {
        this.mission_id = mission_id;
    }

    public void setMy_comment(String my_comment) {
        this.my_comment = my_comment;
    }

    public void setMy_nickname(String my_nickname) {
        this.my_nickname = my_nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
