package com.soltera.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The star sign of a birthday.
 */
public class ConstellationUtil {
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "人马座", "摩羯座"};

    /**
     * Parses a date written "2000年1月2日"; null when it is not one.
     */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String calculateConstellation(Date date) {
        if (date == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH);
        return c.get(Calendar.DAY_OF_MONTH) < START_DAYS[month] ? SIGNS[month] : SIGNS[month + 1];
    }
}
