/*
 * Converts between server time strings, Date values and display text, always in Locale.CHINA and
 * the device's default time zone. Parsing goes through toUtilDate and output through formatDate.
 * The other methods combine these two with Calendar arithmetic that starts from getToday's
 * midnight. getOneWeekDateInfo builds the seven-day picker, and getDate grades goods by expiry.
 */
package com.syvaren.apputil;

import com.syvaren.ui.vo.appoint.DateInfoVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具：服务端的时间为 yyyy-MM-dd HH:mm:ss 字符串。
 */
public class DateUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) is index 0 and Saturday (7) is
	 * index 6.
	 */
	private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/**
	 * A null date gives "".
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter is built on each call, because SimpleDateFormat keeps mutable state and
		// is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Null when the text is null or does not start with the pattern.
	 */
	public static Date toUtilDate(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 今天零点
	 */
	public static Date getToday() {
		// Uses the default time zone, so the midnight is the device's local one.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date addDay(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adds calendar days and keeps the time of day; a null date throws NullPointerException at
		// setTime.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * "2015-12-02 11:32:21" gives "12月2日 11:32"; text that is not such a time comes back as it is.
	 */
	public static String getShortHourDate(String dateTime) {
		Date date = toUtilDate(dateTime, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			return dateTime == null ? "" : dateTime;
		}
		return formatDate(date, "M月d日 HH:mm");
	}

	/**
	 * Hour of a server time "yyyy-MM-dd HH:mm:ss"; the device clock stands in when it cannot be read.
	 */
	public static int getHour(String sysdate) {
		return getField(sysdate, Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(String sysdate) {
		return getField(sysdate, Calendar.MINUTE);
	}

	private static int getField(String sysdate, int field) {
		Date date = toUtilDate(sysdate, "yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return c.get(field);
	}

	/**
	 * 周一 ... 周日
	 */
	public static String getWeekStr(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Today and the six days after it. prefix is 本 (this week, weeks start on Monday) or 下 (next
	 * week) followed by the weekday, e.g. "本周三"; shortDate is e.g. "1/20"; curDate is the day's start as
	 * yyyy-MM-dd HH:mm:ss, the form the screens send as their first "date" and split on the space.
	 */
	public static List<DateInfoVO> getOneWeekDateInfo() {
		List<DateInfoVO> list = new ArrayList<DateInfoVO>();
		Date today = getToday();
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		// Counts the days from today to the coming Monday. Wednesday (4) gives (7-4+2)%7 = 5, so
		// Wednesday to Sunday are 本 and the next Monday and Tuesday are 下. Sunday (1) gives 1, so
		// only today is 本.
		int daysToNextMonday = (Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK) + 2) % 7;
		if (daysToNextMonday == 0) {
			// On a Monday the result 0 becomes 7, so all seven days fall in this week.
			daysToNextMonday = 7;
		}
		for (int i = 0; i < 7; i++) {
			Date date = addDay(today, i);
			DateInfoVO vo = new DateInfoVO();
			vo.curDate = formatDate(date, "yyyy-MM-dd HH:mm:ss");
			vo.shortDate = formatDate(date, "M/d");
			vo.week = getWeekStr(date);
			vo.prefix = (i < daysToNextMonday ? "本" : "下") + vo.week;
			vo.order = i;
			list.add(vo);
		}
		return list;
	}

	/**
	 * Expiry state of goods made on productdate and good until expdate (both yyyy-MM-dd): -1 when
	 * expdate is past, 1 when less than a third of the shelf life is left, 0 otherwise. An expdate
	 * that cannot be read throws IllegalArgumentException; without a readable productdate the goods
	 * are only ever expired or not.
	 */
	public static int getDate(String productdate, String expdate) {
		Date exp = toUtilDate(expdate, "yyyy-MM-dd");
		if (exp == null) {
			throw new IllegalArgumentException("expdate: " + expdate);
		}
		long today = getToday().getTime();
		// Goods expiring today are not yet expired, because both values are midnights and only an
		// earlier day compares smaller.
		if (exp.getTime() < today) {
			return -1;
		}
		Date prod = toUtilDate(productdate, "yyyy-MM-dd");
		// Tests whether less than a third of the shelf life is left. Made Jan 1 and good until Jan
		// 31 (30 days): on Jan 22 the 9 days left give 27 < 30 and return 1. On Jan 21 the 10 days
		// left give 30, which is not less, so the result is 0.
		if (prod != null && (exp.getTime() - today) * 3 < exp.getTime() - prod.getTime()) {
			return 1;
		}
		return 0;
	}
}
