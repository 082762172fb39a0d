/*
 * Formats and parses dates and counts calendar days between them; every format comes from
 * getFormat, so no DateFormat instance is shared.
 */
package cn.draratix.framework.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具（只用JDK，移动端也在用）
 */
public class DateUtils {

	public static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Whole days from start to end, counted on the local calendar.
	 */
	public static int daysBetween(Date start, Date end) {
		// Adding each instant's own default-zone offset turns both into local wall-clock millis,
		// so a daylight-saving change between them does not skew the count. Example: 23:00 one day
		// to 01:00 the next gives 1, though only two hours apart.
		TimeZone zone = TimeZone.getDefault();
		long from = start.getTime() + zone.getOffset(start.getTime());
		long to = end.getTime() + zone.getOffset(end.getTime());
		return (int) (floorDay(to) - floorDay(from));
	}

	private static long floorDay(long localMillis) {
		long day = localMillis / DAY_MILLIS;
		// Division truncates toward zero, so instants before the epoch need one day less: -1 ms
		// gives 0 by division but belongs to day -1.
		return (localMillis % DAY_MILLIS < 0) ? day - 1 : day;
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	public static String getDate(Date date, String pattern) {
		return getFormat(pattern).format(date);
	}

	/**
	 * Parses a "yyyy-MM-dd" date; null when the text is null or not such a date.
	 */
	public static Date getDate(String date) {
		if (date == null)
			return null;
		DateFormat format = getFormat(DATE_PATTERN);
		// Strict parsing rejects an out-of-range day instead of rolling it into the next month;
		// text after a valid date is still ignored by parse.
		format.setLenient(false);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A new format each call, since DateFormat is not thread-safe.
	 */
	public static DateFormat getFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	public static long getTimestamp() {
		return System.currentTimeMillis();
	}
}
