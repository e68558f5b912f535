package com.rennodor.tools;

/**
 * Date and time as the native search objects take and give them; wMonth is 1 to 12.
 */
public class SYSTEMTIME {
	public int wYear;
	public int wMonth;
	/**
	 * Stored as given; it is not derived from the date fields here.
	 */
	public int wDayOfWeek;
	public int wDay;
	public int wHour;
	public int wMinute;
	public int wSecond;
	public int wMilliseconds;
}
