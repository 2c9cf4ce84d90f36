/*
 * Holds one chat message: its text, send time, type, msg_from and both avatar keys as strings,
 * plus the talk flag. msg_from can be set but not read through this class. talk is the only
 * non-string field.
 */
package com.soltera.bean;

/**
 * One private chat message.
 */
public class ChatMessageBean {
    /**
     * A primitive, so it is false until setTalk is called.
     */
    private boolean talk;
    private String content;
    private String he_head_pic;
    private String my_head_pic;
    /**
     * Kept as received; nothing here parses it.
     */
    private String send_time;
    /**
     * Kept as a string; this class does not check its values.
     */
    private String type;
    private String msg_from;

    public String getContent() {
        return content;
    }

    public String getHe_head_pic() {
        return he_head_pic;
    }

    public String getMy_head_pic() {
        return my_head_pic;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHe_head_pic(String he_head_pic) {
        this.he_head_pic = he_head_pic;
    }

    public void setMy_head_pic(String my_head_pic) {
        this.my_head_pic = my_head_pic;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMsg_from(String msg_from) {
        this.msg_from = msg_from;
    }

    public boolean isTalk() {
        return talk;
    }

    public void setTalk(boolean talk) {
        this.talk = talk;
    }
}
