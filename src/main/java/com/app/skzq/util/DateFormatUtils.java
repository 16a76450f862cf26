/*
 * Static helpers that turn Date values into display strings in fixed patterns, parse and shift
 * yyyy-MM-dd strings by one day, compare dates by calendar day, and read the current time from a
 * server's Date header. Most methods catch their own errors. Formatters return an empty string,
 * parsers return null or their input unchanged, and getNetworkTime falls back to the device clock.
 * Four formatters are created once and reused, while the rest build a new SimpleDateFormat per
 * call. All patterns use the default time zone and locale.
 */
package com.app.skzq.util;

import android.annotation.SuppressLint;

import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {

	/** MM-dd HH:mm 格式 **/
	private static SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat(
			"MM-dd HH:mm");

	/**
	 * Shared by getDateString and dateEquals, so both print and compare the same yyyy-MM-dd form.
	 */
	private static SimpleDateFormat formatYMD = new SimpleDateFormat(
			"yyyy-MM-dd");
	
	/** HH:mm 格式 **/
	private static SimpleDateFormat hourAndMinuteFormat = new SimpleDateFormat(
			"HH:mm");
	/**
	 * Month and day only, with no year; used by getDateYD.
	 */
	private static SimpleDateFormat formatYD = new SimpleDateFormat("MM-dd");

	/**
	 * [格式化为 MM月dd日(星期) 的字符串]
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的字符串，出错时为空串
	 */
	public static String getDateAndWeek(Date date) {
		// Stays empty when format throws, for example on a null date.
		String time = "";
		try {
			// EEEE prints the full weekday name in the default locale, so the text in the
			// parentheses follows the device language.
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日(EEEE)");
			time = sdf.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateAndWeek");
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * [格式化为 MM月dd日 的字符串]
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的字符串，出错时为空串
	 */
	public static String getOnlyDate(Date date) {
		String time = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			time = sdf.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateAndWeek");
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * [格式化为 MM-dd HH:mm 的字符串]
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的字符串，出错时为空串
	 */
	public static String getDateAndTime(Date date) {
		String time = "";
		try {
			time = dateAndTimeFormat.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateAndWeek");
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * [格式化为 HH:mm 的字符串]
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的字符串，出错时为空串
	 */
	public static String getTimeString(Date date) {
		String time = "";
		try {
			time = hourAndMinuteFormat.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getTimeString");
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * [获取不含秒的datetime字符串]
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的字符串，出错时为空串
	 */
	public static String getDateTimeNoSecondsString(Date date) {
		String datetime = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			datetime = df.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateTimeNoSecondsString");
			e.printStackTrace();
		}
		return datetime;
	}

	/**
	 * [获取含秒的datetime字符串]
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的字符串，出错时为空串
	 */
	public static String getDateTimeSecondsString(Date date) {
		String datetime = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			datetime = df.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateTimeSecondsString");
			e.printStackTrace();
		}
		return datetime;
	}

	/**
	 * [返回格式化后的"yyyy-MM-dd"字符串]
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的字符串，出错时为空串
	 */
	public static String getDateString(Date date) {
		String datetime = "";
		try {
			datetime = formatYMD.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateString");
			e.printStackTrace();
		}
		return datetime;
	}

	public static String getDateYD(Date date) {
		String datetime = "";
		try {
			datetime = formatYD.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateYD");
			e.printStackTrace();
		}
		return datetime;
	}

	/**
	 * [判断两个时间是否属于同一天]
	 * 
	 * @param date
	 *            第一个时间
	 * @param lastDate
	 *            第二个时间
	 * @return 是否同一天
	 */
	public static boolean dateEquals(Date date, Date lastDate) {
		boolean sameDay = false;
		try {
			// Both dates go through the same yyyy-MM-dd pattern in the default time zone. So 00:05
			// and 23:55 of one day match, while 23:59 and 00:00 of the next day do not; a null
			// argument lands in the catch and yields false.
			String d1String = formatYMD.format(date);
			String d2String = formatYMD.format(lastDate);
			if (d1String.equals(d2String)) {
				sameDay = true;
			}
		} catch (Exception e) {
			System.out.println("DateFormatUtils->dateEquals");
			e.printStackTrace();
		}
		return sameDay;
	}

	public static Date getFormatDate(Date date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting to yyyy-MM-dd and parsing back drops the time of day: an input at 15:42
			// comes back as 00:00 of the same day. On failure the original date is returned
			// unchanged.
			String dateFormat = sdf.format(date);
			date = sdf.parse(dateFormat);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getFormatDate");
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * [解析yyyy-MM-dd的格式的String]
	 * 
	 * @param dateString
	 *            日期字符串
	 * @return 解析出的日期，出错时为null
	 */
	public static Date getStringDate(String dateString) {
		// Stays null when parsing fails or the input is null.
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			date = sdf.parse(dateString);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getStringDate");
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * [获取前一天]
	 * 
	 * @param string
	 *            yyyy-MM-dd 格式的日期
	 * @return 前一天，出错时为空串
	 */
	public static String getDayBefore(String string) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		String dateString = "";
		try {
			date = sdf.parse(string);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.add rolls over month and year boundaries, so the first day of a month gives
			// the last day of the previous month.
			calendar.add(Calendar.DATE, -1);
			date = calendar.getTime();
			dateString = sdf.format(date);
		} catch (ParseException e) {
			System.out.println("DateFormatUtils->getDayBefore");
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * [获取后一天]
	 * 
	 * @param string
	 *            yyyy-MM-dd 格式的日期
	 * @return 后一天，出错时为空串
	 */
	public static String getDayAfter(String string) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		String dateString = "";
		try {
			date = sdf.parse(string);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Mirrors getDayBefore going forward, so the last day of a month gives the first day
			// of the next.
			calendar.add(Calendar.DATE, 1);
			date = calendar.getTime();
			dateString = sdf.format(date);
		} catch (ParseException e) {
			System.out.println("DateFormatUtils->getDayAfter");
			e.printStackTrace();
		}
		return dateString;
	}

	public static long getNetworkTime() {
		long currentTime;
		try {
			// Changes the default time zone for the whole process, which affects every formatter
			// in this class and elsewhere from then on.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
			URL url = new URL(UrlUtils.root("http://appserver.example/"));
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			// getDate reads the response's Date header in milliseconds since the epoch, and it
			// returns 0 when that header is absent.
			currentTime = uc.getDate(); // 读取网站日期时间
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getNetworkTime");
			e.printStackTrace();
			// Any URL, connection or read failure falls back to the device clock.
			currentTime = System.currentTimeMillis();
		}
		return currentTime;
	}

}
