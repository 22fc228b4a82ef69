/*
 * Current time as text, zero-padded on a 24-hour clock, 19 characters long.
 */
package io.v.nutz.base.utils;

import org.nutz.lang.Times;

public class DateUtil {

    /**
     * 当前时间, 格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getDate() {
        return Times.format("yyyy-MM-dd HH:mm:ss", Times.now());
    }
}
