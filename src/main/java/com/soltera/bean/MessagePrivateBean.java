/*
 * Holds one private chat message as plain strings, one field per JSON key of the same name, filled
 * through the matching setters. No field is parsed or checked here, and a key absent from the JSON
 * leaves its field null.
 */
package com.soltera.bean;

/**
 * A private message; bound by fastjson.
 */
public class MessagePrivateBean {
    private String age;
    /**
     * Kept as the raw string; nothing here turns it into a number, so comparing it with other ids
     * is a string comparison.
     */
    private String chat_with_user_id;
    private String content;
    private String head_pic;
    private String nickname;
    private String send_time;
    private String sex;
    private String type;
    /**
     * Has a setter but no getter, so it can be filled but is not read back through this class.
     */
    private String id;

    public String getAge() {
        return age;
    }

    public String getChat_with_user_id() {
        return chat_with_user_id;
    }

    public String getContent() {
        return content;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getSex() {
        return sex;
    }

    public String getType() {
        return type;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setChat_with_user_id(String chat_with_user_id) {
        this.chat_with_user_id = chat_with_user_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
