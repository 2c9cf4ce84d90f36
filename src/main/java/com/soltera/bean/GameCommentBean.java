/*
 * Holds one game comment as six strings. id and sex have setters only; add_time, comment, head_pic
 * and nickname have both a getter and a setter.
 */
package com.soltera.bean;

/**
 * A comment on a game.
 */
public class GameCommentBean {
    /**
     * Kept as received; nothing here parses it.
     */
    private String add_time;
    private String comment;
    private String head_pic;
    private String nickname;
    private String id;
    private String sex;

    public String getAdd_time() {
        return add_time;
    }

    public String getComment() {
        return comment;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
