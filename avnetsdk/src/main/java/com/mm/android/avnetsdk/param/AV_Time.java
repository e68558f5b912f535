/*
 * Calendar time kept as one int per field, year down to millisecond, with no time zone;
 * ProtocolDefine turns it into seconds, compares it and packs it into 6 wire bytes.
 */
package com.mm.android.avnetsdk.param;

import java.util.Locale;

public class AV_Time {
	public int nYear;
	public int nMonth;
	public int nDay;
	public int nHour;
	public int nMinute;
	public int nSecond;
	public int nMillisecond;

	public AV_Time() {
	}

	public AV_Time(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond, int nMillisecond) {
		this.nYear = nYear;
		this.nMonth = nMonth;
		this.nDay = nDay;
		this.nHour = nHour;
		this.nMinute = nMinute;
		this.nSecond = nSecond;
		this.nMillisecond = nMillisecond;
	}

	/**
	 * Also used in file names, so it holds digits only: 20121212083000.
	 */
	@Override
	public String toString() {
		// nMillisecond is dropped, and a field wider than its width, such as nYear 12345,
		// lengthens the string instead of being cut.
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);
	}
}
