/*
 * Holds a single sign-in time string, set and read as received, unparsed.
 */
package com.soltera.bean;

/**
 * A sign-in day.
 */
public class SignInBean {
    private String signin_time;

    public String getSignin_time() {
        return signin_time;
    }

    public void setSignin_time(String signin_time) {
        this.signin_time = signin_time;
    }
}
