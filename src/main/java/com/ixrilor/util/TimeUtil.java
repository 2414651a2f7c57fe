package com.ixrilor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/** Time shown in a chat message, e.g. 2014-03-05 09:07. */
	public static String getTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** The SMS service's sendtime form (no spaces, it goes into a URL), e.g. 20140305090712. */
	public static String getTime1(long time) {
		return format("yyyyMMddHHmmss", time);
	}

	/** Full time stamp, e.g. 2014-03-05 09:07:12. */
	public static String getTime2(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/**
	 * Chat list time: "HH:mm" for today, "昨天 HH:mm" for yesterday, "MM-dd HH:mm" for anything
	 * older.
	 */
	public static String getChatTime(long time) {
		// Today's midnight in the default time zone; day is then moved back to yesterday's
		// midnight.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		// Adding -1 day keeps local midnight across a daylight-saving change, where subtracting 24
		// h would not.
		day.add(Calendar.DAY_OF_MONTH, -1);
		// Anything from today's midnight on, a future time included, shows as HH:mm.
		if (time >= today)
			return format("HH:mm", time);
		if (time >= day.getTimeInMillis())
			return "昨天 " + format("HH:mm", time);
		return format("MM-dd HH:mm", time);
	}

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat on each call, since instances are not thread-safe; it uses the
		// default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
