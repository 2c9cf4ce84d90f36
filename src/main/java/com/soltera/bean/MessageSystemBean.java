/*
 * Holds one system message as strings named after the JSON keys they are bound from. Content,
 * head, id and type have getters and setters; is_new, send_time and send_user_id have setters
 * only, so they are filled but not read back through this class.
 */
package com.soltera.bean;

/**
 * A system message; bound by fastjson.
 */
public class MessageSystemBean {
    private String content;
    private String head;
    private String id;
    private String type;
    /**
     * Stored verbatim; no flag parsing happens here.
     */
    private String is_new;
    private String send_time;
    private String send_user_id;

    public String getContent() {
        return content;
    }

    public String getHead() {
        return head;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }
}
