/*
 * Formats the device's time zone offset as text such as GMT+08:00, and converts whole-hour offsets
 * written in that GMT±hh:mm form to and from two-character keys. getCurrentTimeZone passes the
 * default zone's raw offset through createGmtOffsetString. With both flags set, that output has
 * exactly the format getZone matches, and getGMTZone maps a key back. The class holds no state.
 */
package com.alvevel.ekey.tools;

import java.util.TimeZone;

public class TimeUtils {
    /**
     * 获得时区
     */
    public static String getCurrentTimeZone() {
        // getRawOffset ignores daylight saving, so the string shows the zone's standard offset
        // even while summer time is in effect.
        TimeZone tz = TimeZone.getDefault();
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    /**
     * 创建表示时区字符串，例如GMT-05:00
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops leftover seconds and rounds toward zero. For example, -18000000
        // ms gives -300 minutes, so sign becomes '-' with hours 5 and minutes 0, producing
        // GMT-05:00. Likewise, 19800000 ms gives 330 minutes and GMT+05:30.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Capacity 9 is the length of the longest output, GMT+hh:mm.
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        // Hours and minutes are each zero-padded to two digits, and a zero offset keeps the '+'
        // sign, so it comes out as +00:00 and never as -00:00.
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads value with zeros up to count digits, so count 2 and value 5 give 05. A value that
     * is already as wide or wider is appended whole, without truncation; callers pass values
     * already made non-negative.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * 根据GMT时区返回对应用于转换的时区key
     */
    public static String getZone(String gmtTime) {
        // Matching is by exact string, so the input needs the GMT prefix, a sign, a two-digit hour
        // and :00 minutes. Half-hour zones such as GMT+05:30, forms without the colon, and any
        // other text return null, as does null itself. Both GMT-00:00 and GMT+00:00 map to key 00.
        if (gmtTime==null){
            return null;
        }
        String time = null;
        // The switch has no default, so time keeps its null value for any unlisted string.
        switch (gmtTime){
            case "GMT-12:00":
                time = "8C";
                break;
            case "GMT-11:00":
                time = "8B";
                break;
            case "GMT-10:00":
                time = "8A";
                break;
            case "GMT-09:00":
                time = "89";
                break;
            case "GMT-08:00":
                time = "88";
                break;
            case "GMT-07:00":
                time = "87";
                break;
            case "GMT-06:00":
                time = "86";
                break;
            case "GMT-05:00":
                time = "85";
                break;
            case "GMT-04:00":
                time = "84";
                break;
            case "GMT-03:00":
                time = "83";
                break;
            case "GMT-02:00":
                time = "82";
                break;
            case "GMT-01:00":
                time = "81";
                break;
            case "GMT-00:00":
                time = "00";
                break;
            case "GMT+00:00":
                time = "00";
                break;
            case "GMT+01:00":
                time = "01";
                break;
            case "GMT+02:00":
                time = "02";
                break;
            case "GMT+03:00":
                time = "03";
                break;
            case "GMT+04:00":
                time = "04";
                break;
            case "GMT+05:00":
                time = "05";
                break;
            case "GMT+06:00":
                time = "06";
                break;
            case "GMT+07:00":
                time = "07";
                break;
            case "GMT+08:00":
                time = "08";
                break;
            case "GMT+09:00":
                time = "09";
                break;
            case "GMT+10:00":
                time = "0A";
                break;
            case "GMT+11:00":
                time = "0B";
                break;
            case "GMT+12:00":
                time = "0C";
                break;
        }
        return time;
    }


    /**
     * 根据时区Key返回对应GMT时区
     */
    public static String getGMTZone(String key) {
        // Inverse of getZone for the same 25 keys. Key 00 always yields GMT+00:00, so a GMT-00:00
        // input does not survive a round trip. Matching is exact and case-sensitive, so lower-case
        // 0a, any unlisted key, or null returns null.
        if (key==null){
            return null;
        }
        String time = null;
        switch (key){
            case "8C":
                time = "GMT-12:00";
                break;
            case "8B":
                time = "GMT-11:00";
                break;
            case "8A":
                time = "GMT-10:00";
                break;
            case "89":
                time = "GMT-09:00";
                break;
            case "88":
                time = "GMT-08:00";
                break;
            case "87":
                time = "GMT-07:00";
                break;
            case "86":
                time = "GMT-06:00";
                break;
            case "85":
                time = "GMT-05:00";
                break;
            case "84":
                time = "GMT-04:00";
                break;
            case "83":
                time = "GMT-03:00";
                break;
            case "82":
                time = "GMT-02:00";
                break;
            case "81":
                time = "GMT-01:00";
                break;
            case "00":
                time = "GMT+00:00";
                break;
            case "01":
                time = "GMT+01:00";
                break;
            case "02":
                time = "GMT+02:00";
                break;
            case "03":
                time = "GMT+03:00";
                break;
            case "04":
                time = "GMT+04:00";
                break;
            case "05":
                time = "GMT+05:00";
                break;
            case "06":
                time = "GMT+06:00";
                break;
            case "07":
                time = "GMT+07:00";
                break;
            case "08":
                time = "GMT+08:00";
                break;
            case "09":
                time = "GMT+09:00";
                break;
            case "0A":
                time = "GMT+10:00";
                break;
            case "0B":
                time = "GMT+11:00";
                break;
            case "0C":
                time = "GMT+12:00";
                break;
        }
        return time;
    }
}
