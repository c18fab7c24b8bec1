package com.midenor.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * @param Millis 日期毫秒数
	 * @return Date 相对应的日期
	 * */
	public static Date getDateByMillis(long Millis){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Millis);
		return cal.getTime();
	}
}
