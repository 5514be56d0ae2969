/*
 * Tells whether a date-time string names a moment before now, parsing it with the given pattern
 * or, by default, the pattern with seconds.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 判断时间是否已经过去
     *
     * @param date       时间字符串
     * @param dateFormat 时间格式
     * @return 已经过去返回true，解析失败返回false
     */
    public static boolean isTimePassed(String date, String dateFormat) {
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        Date d;
        boolean timePassed = false;
        try {
            d = sf.parse(date);
            // Date.after is strict, so a time equal to now counts as not passed.
            timePassed = (new Date()).after(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timePassed;
    }

    public static boolean isTimePassed(String date) {
        return isTimePassed(date, Constant.DATE_TIME_FORMAT_ANDROID_NET);
    }

}
