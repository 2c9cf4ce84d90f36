package com.soltera.utils;

/**
 * Checks for JPush aliases and tags.
 */
public class ExampleUtil {

    /**
     * JPush takes letters, digits, Chinese characters, _ and !@#$&*+=.| only.
     */
    public static boolean isValidTagAndAlias(String s) {
        return s != null && s.matches("[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+");
    }
}
