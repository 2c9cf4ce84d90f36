package com.soltera.bean;

/**
 * The user's own profile as the edit screen reads it.
 */
public class UserInfo {
    public String emotions;
    public String sex;
    public String head_pic;
    public String nickname;
    public String age;
    public String birthday;
    public String sh_shool;
    public String sign;
    public String star;
    public String auth_real_name;
}
