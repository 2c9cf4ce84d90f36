/*
 * Static helpers that turn raw numbers into display text: elapsed minutes into relative-time
 * phrases, metres into m or km strings and date strings into millisecond timestamps, plus the
 * straight-line distance between two coordinates in whole metres.
 */
package com.soltera.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * Equatorial radius in metres; gps2m multiplies the central angle by it.
     */
    private static final double EARTH_RADIUS = 6378137.0;


    // 将糟糕的时间 数字转换成人能看懂的汉字
    public static String getCorrectTime(String minutes) {
        String text = "";
        if ("0".equals(minutes)) {
            text = "刚刚";
        } else {


            // Under 60 gives minutes; up to 1440 gives whole hours (90 gives 1小时前, 1440 gives
            // 24小时前); above that gives whole days (2000 gives 1天前). Non-numeric input throws.
            int timeInt = Integer.parseInt(minutes);
            if(timeInt / 60 <= 0) {
                text = timeInt + "分钟前";
            }else {
                if(timeInt <= 1440) {
                    text = timeInt / 60 + "小时前";
                }else {
                    text = timeInt / 1440 + "天前";
                }
            }
        }
        return text;
    }
    // 将日期字符串转换成毫秒时间戳
    public static String dateToStamp(String s) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return String.valueOf(ts);
    }
    // 将以米为单位的距离格式化成 m 或 km
    public static String getCorrectDistance(String juli) {
        String distance = "";
        if ("0".equals(juli)) {
            distance = "0米";
        } else {
            int j = Integer.parseInt(juli.trim());
            // 1000 stays 1000m, and 1500 becomes 1.5km.
            if (j<=1000){
                distance =  j + "m";
            }else{
                distance =  changeDouble(j/1000.0) + "km";
            }
        }
        return distance;
    }
    /**
     * 根据两个经纬度点，获取其直线距离
     *
     * 返回的距离，单位m
     * */
    public static int gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Dividing the long by an int truncates, so s ends up in whole metres.
        s = Math.round(s * 10000) / 10000;  //得出的数值
        return (int) s;
    }
    private static double changeDouble(Double number) {
        // Rounds to one decimal with DecimalFormat's default HALF_EVEN mode, then parses the text
        // back: 1.234 gives 1.2.
        DecimalFormat df = new DecimalFormat("0.0");
        return Double.valueOf(Double.parseDouble(df.format(number)));
    }
}
