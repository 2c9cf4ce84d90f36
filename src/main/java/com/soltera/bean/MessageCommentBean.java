/*
 * Holds one comment message as ten strings, none of them parsed. Every field has a setter, and all
 * except father_comment_id also have a getter.
 */
package com.soltera.bean;

/**
 * A comment message; bound by fastjson.
 */
public class MessageCommentBean {
    private String comment;
    /**
     * Kept as received; nothing here parses it.
     */
    private String comment_time;
    private String content;
    /**
     * father_comment and father_comment_id are stored separately, and only the id cannot be read
     * back here.
     */
    private String father_comment;
    private String head;
    private String head_pic;
    private String nickname;
    private String pic;
    /**
     * Kept as a string, unparsed.
     */
    private String zan_me_user;
    /**
     * No getter, so this value can be set but not read through this class.
     */
    private String father_comment_id;

    public String getComment() {
        return comment;
    }

    public String getComment_time() {
        return comment_time;
    }

    public String getContent() {
        return content;
    }

    public String getFather_comment() {
        return father_comment;
    }

    public String getHead() {
        return head;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPic() {
        return pic;
    }

    public String getZan_me_user() {
        return zan_me_user;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFather_comment(String father_comment) {
        this.father_comment = father_comment;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setZan_me_user(String zan_me_user) {
        this.zan_me_user = zan_me_user;
    }

    public void setFather_comment_id(String father_comment_id) {
        this.father_comment_id = father_comment_id;
    }
}
