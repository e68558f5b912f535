package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time helpers of the protocol. Seconds count from 1970-01-01 00:00:00 of the device's own clock,
 * with no time zone applied.
 */
public class ProtocolDefine {

	/**
	 * Returns whole seconds since 1970-01-01 00:00:00 for the fields as given, so no zone or
	 * daylight shift is ever applied.
	 */
	public static long getSeconds(AV_Time time) {
		// UTC has no offset, which keeps the count equal to the device clock's own reading, as the
		// class rule requires.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() also zeroes the milliseconds taken from the current time, so the division below
		// is exact.
		calendar.clear();
		// AV_Time months are 1-based and Calendar's are 0-based.
		calendar.set(time.nYear, time.nMonth - 1, time.nDay, time.nHour, time.nMinute, time.nSecond);
		return calendar.getTimeInMillis() / 1000;
	}

	public static AV_Time getAV_Time(long lSeconds) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The seventh AV_Time argument is always 0 here.
		calendar.setTimeInMillis(lSeconds * 1000);
		return new AV_Time(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), 0);
	}

	/**
	 * @return <0 when time1 is earlier, 0 when equal, >0 when later
	 */
	public static int timeCmp(AV_Time time1, AV_Time time2) {
		return Long.compare(getSeconds(time1), getSeconds(time2));
	}

	/**
	 * @return time1 - time2 in seconds
	 */
	public static int getDifSeconds(AV_Time time1, AV_Time time2) {
		// The int cast holds differences of up to about 68 years (2^31 seconds).
		return (int) (getSeconds(time1) - getSeconds(time2));
	}

	/**
	 * Packs a time into 6 bytes: year - 2000, month, day, hour, minute, second.
	 */
	public static void putTime(byte[] data, int nOffset, AV_Time time) {
		// Only years 2000 to 2255 fit the byte; 2024 is written as 24.
		data[nOffset] = (byte) (time.nYear - 2000);
		data[nOffset + 1] = (byte) time.nMonth;
		data[nOffset + 2] = (byte) time.nDay;
		data[nOffset + 3] = (byte) time.nHour;
		data[nOffset + 4] = (byte) time.nMinute;
		data[nOffset + 5] = (byte) time.nSecond;
	}
}
