/*
 * Holds one townsman row as seven strings named after their JSON keys. Six can be read back; sign
 * has a setter only. A missing key leaves its field null.
 */
package com.soltera.bean;

/**
 * A townsman (same home town).
 */
public class TownsManBean {
    /**
     * age is text, so in a string comparison "9" sorts after "10"; sorting by age or last_time
     * needs parsing first.
     */
    private String age;
    private String head_pic;
    private String id;
    private String last_time;
    private String nickname;
    private String sex;
    private String sign;

    public String getAge() {
        return age;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getId() {
        return id;
    }

    public String getLast_time() {
        return last_time;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
