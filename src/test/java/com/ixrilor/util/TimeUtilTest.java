/*
 * Checks that getChatTime shows a time from today as HH:mm, yesterday as "昨天 " plus the time, and
 * anything older as MM-dd plus the time.
 */
package com.ixrilor.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class TimeUtilTest {
	@Test
	public void chatTimeIsClockTodayYesterdayPrefixedAndDatedWhenOlder() {
		long now = System.currentTimeMillis();
		assertEquals(new SimpleDateFormat("HH:mm").format(now), TimeUtil.getChatTime(now));

		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 5);
		noon.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("昨天 12:05", TimeUtil.getChatTime(noon.getTimeInMillis()));

		// Nine more days back makes ten in total, which falls into the dated form.
		noon.add(Calendar.DAY_OF_MONTH, -9);
		assertEquals(new SimpleDateFormat("MM-dd").format(noon.getTime()) + " 12:05",
				TimeUtil.getChatTime(noon.getTimeInMillis()));
	}
}
