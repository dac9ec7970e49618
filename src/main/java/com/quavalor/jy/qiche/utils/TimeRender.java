/*
 * Formats the current time and parses date strings with caller-supplied patterns in the Chinese
 * locale. Each call builds its own SimpleDateFormat, so no formatter state is shared between
 * calls.
 */
package com.quavalor.jy.qiche.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeRender {

    /**
     * 当前时间按 format 格式化，如 getDate("yyyy-MM-dd")
     */
    public static String getDate(String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /**
     * 按 format 解析 date；解析失败返回 null
     */
    public static Date getTime(String format, String date) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
