/*
 * Loads the native JniSig library on class initialization; getString runs in native code.
 */
package com.pelvilin;

public class JniUtils {
    static {
        System.loadLibrary("JniSig");
    }
    public native String getString(String url, String[] keys,String[] values);


}
