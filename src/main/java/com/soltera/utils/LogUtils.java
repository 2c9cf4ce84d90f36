package com.soltera.utils;

import android.util.Log;

/**
 * 打印日志 Log
 */
public class LogUtils {

	public static boolean LogSwitch = true;		//true:打开log   false:关闭log

    /**
     * 调用此方法为打印本类的日志
     * @param message 日志信息
     */
    public static void showLog(String message) {
    	// LogSwitch is reset to false on every call, so this overload never writes to Log,
    	// whatever value was set before.
    	LogSwitch = false;
        if (LogSwitch) {
        	
            Log.i("lly", message);
        }

    }
    /**
     * 调用此方法为打印外部类的日志
     * @param tag 
     * @param message 日志信息
     */
    public static void showLog(String tag,String message) {
    	LogSwitch = false;
        if (LogSwitch) {
        	
            Log.i(tag, message);
        }

    }

}
