/*
 * Turns the gap between two dates into a short Chinese relative-time label, or into the last
 * date's full timestamp in GMT+08:00 after four weeks.
 */
package com.nordato.insuining.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	public static String twoDateDistance(Date serverDatetime, Date lastDatetime) {

		if (lastDatetime == null || serverDatetime == null) {
			return null;
		}

		String distance = "最近更新于";
		// A negative gap, with lastDatetime after serverDatetime, falls into the first branch.
		long timeLong = serverDatetime.getTime() - lastDatetime.getTime();

		if (timeLong < 60 * 1000) {
			distance = "刚刚更新";
		} else if (timeLong < 60 * 60 * 1000) {
			timeLong = timeLong / 1000 / 60;
			distance += timeLong + "分钟前";
		} else if (timeLong < 24 * 60 * 60 * 1000) {
			// Integer division truncates, so a 5,400,000 ms gap (90 minutes) gives 1 hour.
			timeLong = timeLong / 60 / 60 / 1000;
			distance += timeLong + "小时前";
		} else if (timeLong < 7 * 24 * 60 * 60 * 1000) {
			timeLong = timeLong / 1000 / 60 / 60 / 24;
			distance += timeLong + "天前";
		} else if (timeLong < 28L * 24 * 60 * 60 * 1000) {
			timeLong = timeLong / 1000 / 60 / 60 / 24 / 7;
			distance += timeLong + "周前";
		} else {// 时间显示为yyyy-MM-dd HH:mm:ss
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			distance = format.format(lastDatetime);
		}

		return distance;
	}
}
