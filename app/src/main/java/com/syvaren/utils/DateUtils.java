/*
 * Thin wrapper over DateUtil.toUtilDate that turns its Date into epoch milliseconds, with a null
 * Date becoming 0.
 */
package com.syvaren.utils;

import com.syvaren.apputil.DateUtil;

import java.util.Date;

/**
 * 时间换算
 */
public class DateUtils {

    /**
     * Milliseconds of the time written in the pattern; 0 when it cannot be read.
     */
    public static long stringToLong(String time, String pattern) {
        Date d = DateUtil.toUtilDate(time, pattern);
        return d == null ? 0 : d.getTime();
    }
}
