/*
 * Formats a date as text with a given SimpleDateFormat pattern, creating a new formatter on each
 * call.
 */
package kd.hr.hspm.business.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 按格式将日期转为字符串，例如 "MMdd"
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
