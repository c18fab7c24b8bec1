/*
 * Formats and compares dates in the device's default time zone. It builds timestamps for file
 * names, turns seconds into a clock string, and counts calendar days between a date string and
 * today. Each call creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.midenor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyDate {

	/**
	 * The current local time for file names, e.g. "20240131_154502".
	 */
	public static String getCurTime() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	/**
	 * Seconds as the "HH:mm:ss" that ffmpeg's -ss and -t take, e.g. 3725 gives "01:02:05".
	 */
	public static String convertSencondToDate(long seconds) {
		// Negative seconds are clamped to 0 and give "00:00:00"; hours above 99 simply take more
		// digits, so 360000 gives "100:00:00".
		long s = Math.max(seconds, 0);
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
	}

	/**
	 * The number of calendar days between the date ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") and
	 * today, whichever comes first; 0 for the same day or a date that cannot be read.
	 */
	public static int getGapCount(String date) {
		// A date-only string fails the first pattern and is retried with the second. Parsing is
		// lenient, so "2024-02-30" is read as March 1.
		Date d = parse(date, "yyyy-MM-dd HH:mm:ss");
		if (d == null)
			d = parse(date, "yyyy-MM-dd");
		if (d == null)
			return 0;
		long day = 24L * 60 * 60 * 1000;
		// Both dates are moved to local midnight, so the time of day does not count: yesterday at
		// 23:59 against now gives 1.
		long diff = startOfDay(d) - startOfDay(new Date());
		// Rounding rather than truncating absorbs a 23- or 25-hour day at a daylight-saving
		// change: 23 h / 24 h rounds to 1.
		return (int) Math.abs(Math.round((double) diff / day));
	}

	private static Date parse(String date, String pattern) {
		if (date == null)
			return null;
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	private static long startOfDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
