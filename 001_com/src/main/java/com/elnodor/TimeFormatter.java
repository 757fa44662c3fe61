/*
 * Formats dates and clock times from one Calendar, which shiftTime sets to the device clock plus a
 * static offset plus a per-call shift, all in seconds. Each method that takes seconds shifts the
 * calendar, builds its text, then shifts back by zero, so later getters and formatDate see the
 * offset time again. Until the first shiftTime, the calendar holds the construction time with no
 * offset.
 */
package com.elnodor;

import java.util.Calendar;
import java.util.Date;

public final class TimeFormatter {
	private Calendar calendar = Calendar.getInstance();
	private Date now = new Date();
	private String[] dateParts = new String[5];
	private long timeMillis;
	/**
	 * Static, so setTimeOffset on any instance moves the times of every TimeFormatter.
	 */
	static long timeOffset;
	private String[] monthsShort = new String[]{
		lookupText(74),
		lookupText(75),
		lookupText(76),
		lookupText(77),
		lookupText(78),
		lookupText(79),
		lookupText(80),
		lookupText(81),
		lookupText(82),
		lookupText(83),
		lookupText(84),
		lookupText(85)
	};
	private String[] monthsLong = new String[]{
		lookupText(86),
		lookupText(87),
		lookupText(88),
		lookupText(89),
		lookupText(90),
		lookupText(91),
		lookupText(92),
		lookupText(93),
		lookupText(94),
		lookupText(95),
		lookupText(96),
		lookupText(97)
	};
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 to 7, so the methods here never read
	 * entry 0.
	 */
	private String[] weekdays = new String[]{
		lookupText(67),
		lookupText(68),
		lookupText(69),
		lookupText(70),
		lookupText(71),
		lookupText(72),
		lookupText(73),
		lookupText(67)
	};

	private static String lookupText(int i) {
		return StringTable.strings[i];
	}

	public final void setTimeOffset(long offset) {
		timeOffset = offset;
	}

	/**
	 * For example, an offset of 3600 and a shift of 86400 put the calendar one day and one hour
	 * past the device clock.
	 */
	public final void shiftTime(long seconds) {
		this.timeMillis = System.currentTimeMillis() + (timeOffset + seconds) * 1000L;
		this.now.setTime(this.timeMillis);
		this.calendar.setTime(this.now);
	}

	/**
	 * Each argument picks a part: 0 is the year, 1 the zero-padded month, 2 the zero-padded day.
	 * With month index 2 and day 5, parts 1 and 2 are "03" and "05", so formatDate(2, 1, 0, '.')
	 * joins day, month and year with dots. It reads the calendar as last shifted.
	 */
	public final String formatDate(int first, int second, int third, char separator) {
		int month;
		String monthText = String.valueOf((month = this.calendar.get(2)) + 1);
		String dayText = String.valueOf(this.calendar.get(5));
		this.dateParts[0] = String.valueOf(this.calendar.get(1));
		this.dateParts[1] = monthText.length() < 2?"0" + monthText:monthText;
		this.dateParts[2] = dayText.length() < 2?"0" + dayText:dayText;
		return new StringBuffer().append(this.dateParts[first]).append(separator).append(this.dateParts[second]).append(separator).append(this.dateParts[third]).toString();
	}

	public final String formatWeekdayMonthShort(long seconds) {
		this.shiftTime(seconds);
		String result = new StringBuffer().append(this.weekdays[this.calendar.get(7)]).append(" ").append(String.valueOf(this.calendar.get(5))).append(" ").append(this.monthsShort[this.calendar.get(2)]).append(" -").toString();
		this.shiftTime(0L);
		return result;
	}

	public final String formatWeekdayMonthLong(long seconds) {
		this.shiftTime(seconds);
		String result = new StringBuffer().append(this.weekdays[this.calendar.get(7)]).append(" ").append(String.valueOf(this.calendar.get(5))).append(" ").append(this.monthsLong[this.calendar.get(2)]).append(" -").toString();
		this.shiftTime(0L);
		return result;
	}

	/**
	 * The month is padded but the day is not, so day 5 of month index 2 gives "5.03".
	 */
	public final String formatDayMonthNumeric(long seconds) {
		this.shiftTime(seconds);
		String monthText = String.valueOf(this.calendar.get(2) + 1);
		String result = new StringBuffer().append(this.weekdays[this.calendar.get(7)]).append(" ").append(String.valueOf(this.calendar.get(5))).append(".").append(monthText.length() < 2?"0" + monthText:monthText).append(" -").toString();
		this.shiftTime(0L);
		return result;
	}

	public final int getYear() {
		return this.calendar.get(1);
	}

	public final int getMonth() {
		return this.calendar.get(2);
	}

	public final int getDay() {
		return this.calendar.get(5);
	}

	public final String getTimeString() {
		String hours = String.valueOf(this.calendar.get(11));
		String minutes = String.valueOf(this.calendar.get(12));
		hours = hours.length() < 2?"0" + hours:hours;
		minutes = minutes.length() < 2?"0" + minutes:minutes;
		return new StringBuffer().append(hours).append(":").append(minutes).toString();
	}

	/**
	 * At 14:30 this returns 14 * 60 + 30 = 870.
	 */
	public final int getMinutesOfDay() {
		return this.calendar.get(11) * 60 + this.calendar.get(12);
	}
}
