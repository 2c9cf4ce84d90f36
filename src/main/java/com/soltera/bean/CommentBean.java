/*
 * Holds one comment or reply: its text, time, author fields, like count and the id of the comment
 * it answers. Two booleans, isLiked and isChild, sit beside the string fields. Every field here
 * has both a getter and a setter.
 */
package com.soltera.bean;

/**
 * An article comment or reply.
 */
public class CommentBean {
    /**
     * A primitive, so it is false until setIsLiked is called.
     */
    private boolean isLiked;
    /**
     * Also false by default; only setIsChild changes it.
     */
    private boolean isChild;
    private String comment;
    private String comment_time;
    /**
     * Links a reply to its parent by id; this class does not check that the parent exists.
     */
    private String father_comment_id;
    private String head_pic;
    private String id;
    /**
     * The like count is a string, so a caller must parse it before adding to it.
     */
    private String like_times;
    private String nickname;
    private String user_id;

    public String getComment() {
        return comment;
    }

    public String getComment_time() {
        return comment_time;
    }

    public String getFather_comment_id() {
        return father_comment_id;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getId() {
        return id;
    }

    public String getLike_times() {
        return like_times;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public void setFather_comment_id(String father_comment_id) {
        this.father_comment_id = father_comment_id;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLike_times(String like_times) {
        this.like_times = like_times;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isLiked() {
        return isLiked;
    }

    /**
     * The setter is named setIsLiked, while the getter is isLiked().
     */
    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isChild() {
        return isChild;
    }

    /**
     * The setter is named setIsChild, while the getter is isChild().
     */
    public void setIsChild(boolean isChild) {
        this.isChild = isChild;
    }
}
