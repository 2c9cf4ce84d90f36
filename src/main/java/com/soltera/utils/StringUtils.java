package com.soltera.utils;

/**
 * Text checks.
 */
public class StringUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13–19.
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * The text without any spaces, tabs or line breaks.
     */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }
}
