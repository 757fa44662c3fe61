/*
 * Turns the current time, shifted by a shared minute offset, into calendar fields and formats them
 * as weekday and month names, numeric dates and HH:MM. setTimeMillis subtracts the default zone's
 * raw offset before giving the instant to a calendar in that zone, and toMillis works in GMT to
 * read dates back the same way. The static timeOffset is shared by every instance and by
 * currentMillisWithOffset. formatDate, formatTime and minutesOfDay read whatever time was last
 * set, so setTime, updateTime or a refreshing call such as dateStamp must come first.
 */
package com.melterix;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateTimeFormatter {
   private Calendar calendar;
   private Date date;
   private TimeZone timeZone;
   /**
    * Minutes added to the system clock on every refresh; setOffset changes it for all instances at
    * once.
    */
   public static int timeOffset = 0;
   // Maps Calendar.DAY_OF_WEEK (Sunday first) to a Monday-first index
   private final int[] dayOrder = new int[]{6, 0, 1, 2, 3, 4, 5};
   private final String[] shortWeekdays = new String[]{"ПН", "ВТ", "СР", "ЧТ", "ПТ", "СБ", "ВС"};
   private final String[] weekdayNames = new String[]{"Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье"};
   private final String[] shortMonths = new String[]{"янв", "фев", "мрт", "апр", "май", "июн", "июл", "авг", "снт", "окт", "ноя", "дек"};
   private final String[] monthNames = new String[]{"января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря"};

   public DateTimeFormatter() {
      this.calendar = Calendar.getInstance();
      this.date = new Date();
      this.timeZone = TimeZone.getDefault();
   }

   private void setTimeMillis(long millis) {
      this.date.setTime(millis - (long)this.timeZone.getRawOffset());
      this.calendar.setTime(this.date);
   }

   public final void setTime(long millis) {
      this.setTimeMillis(millis);
   }

   public final void setOffset(int minutes) {
      timeOffset = minutes;
      this.updateTime();
   }

   public final void updateTime() {
      this.updateTimeWithOffset(0);
   }

   private void updateTimeWithOffset(int minutes) {
      this.setTimeMillis(System.currentTimeMillis() + (long)((timeOffset + minutes) * 60 * 1000));
   }

   // Today's date (with the offset) as yyyymmdd
   public final int dateStamp() {
      this.updateTime();
      // Calendar fields 1, 2 and 5 are year, zero-based month and day of month, so the month gets
      // +1 before it fills the middle two digits.
      return this.calendar.get(1) * 10000 + (this.calendar.get(2) + 1) * 100 + this.calendar.get(5);
   }

   // Start of a yyyymmdd day in ms, read the same way as setTimeMillis shows it
   public static long toMillis(int stamp) {
      Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      // Starting from the epoch in GMT leaves hour, minute, second and millisecond at zero, so the
      // next three lines change only year, month and day.
      day.setTime(new Date(0L));
      day.set(1, stamp / 10000);
      day.set(2, stamp / 100 % 100 - 1);
      day.set(5, stamp % 100);
      return day.getTime().getTime();
   }

   public static long currentMillisWithOffset(int minutes) {
      return System.currentTimeMillis() + (long)((minutes + timeOffset) * 60 * 1000);
   }

   /**
    * Styles 0 to 4, 10, 11 and 12 are recognised; any other value returns an empty string. Month
    * names are indexed directly by the zero-based month field.
    */
   public final String formatDate(int style) {
      String result = "";
      switch(style) {
      case 0:
         result = this.weekdayNames[this.weekdayIndex()] + ", " + this.dayTwoDigit() + "." + this.monthTwoDigit();
         break;
      case 1:
         result = this.weekdayNames[this.weekdayIndex()] + ", " + this.dayTwoDigit() + " " + this.shortMonths[this.calendar.get(2)];
         break;
      case 2:
         result = this.shortWeekdays[this.weekdayIndex()] + ", " + this.dayTwoDigit() + "." + this.monthTwoDigit() + "." + this.calendar.get(1);
         break;
      case 3:
         result = this.shortWeekdays[this.weekdayIndex()] + ", " + this.dayTwoDigit() + " " + this.monthNames[this.calendar.get(2)];
         break;
      case 4:
         result = this.shortWeekdays[this.weekdayIndex()] + ", " + this.dayTwoDigit() + " " + this.shortMonths[this.calendar.get(2)] + " " + this.calendar.get(1);
         break;
      case 10:
         result = this.formatTime() + " " + this.dayTwoDigit() + "." + this.monthTwoDigit() + "." + this.calendar.get(1);
         break;
      case 11:
         result = this.dayTwoDigit() + "." + this.monthTwoDigit() + "." + this.calendar.get(1);
         break;
      case 12:
         result = this.dayTwoDigit() + " " + this.shortMonths[this.calendar.get(2)];
      }

      return result;
   }

   private int weekdayIndex() {
      return this.dayOrder[this.calendar.get(7) - 1];
   }

   private String monthTwoDigit() {
      int month;
      String text = (month = this.calendar.get(2) + 1) < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
      return text;
   }

   private String dayTwoDigit() {
      int day;
      String text = (day = this.calendar.get(5)) < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
      return text;
   }

   // Returns -360 minutes for times after midnight and before 06:00
   public final int getNightOffset() {
      int offset = 0;
      this.updateTime();
      int minutes;
      // Exactly midnight gives 0 minutes and is not counted; 02:30 gives 150 minutes and returns
      // -360.
      if ((minutes = this.calendar.get(11) * 60 + this.calendar.get(12)) > 0 && minutes < 360) {
         offset = -360;
      }

      return offset;
   }

   /**
    * Reads hour of day and minute without refreshing the calendar, padding each to two digits, so
    * 9:05 becomes 09:05.
    */
   public final String formatTime() {
      String hours = String.valueOf(this.calendar.get(11));
      String minutes = String.valueOf(this.calendar.get(12));
      if (hours.length() < 2) {
         hours = "0" + hours;
      }

      if (minutes.length() < 2) {
         minutes = "0" + minutes;
      }

      return hours + ":" + minutes;
   }

   public final int minutesOfDay() {
      return this.calendar.get(11) * 60 + this.calendar.get(12);
   }

   // Parses a "+HHMM" or "-HHMM" offset into minutes
   public static int parseOffset(String offset) {
      byte[] bytes;
      // Subtracting 48 turns each ASCII digit into its value: for -0230 this gives 2 hours and 30
      // minutes, 150, which the sign check negates to -150. The string needs at least five
      // characters.
      int minutes = (((bytes = offset.getBytes())[1] - 48) * 10 + bytes[2] - 48) * 60 + (bytes[3] - 48) * 10 + bytes[4] - 48;
      if (bytes[0] == 45) {
         minutes *= -1;
      }

      return minutes;
   }

   // Checks for a sign followed by four digits, the first hour digit 0-2 and the first minute digit 0-5
   public static boolean isValidOffset(String offset) {
      boolean valid = false;
      byte[] bytes;
      // The length test short-circuits, so the bytes are read only for five-character input; the
      // rest use non-short-circuit & and |, so every comparison runs even after one fails.
      if (offset.length() == 5 && ((bytes = offset.getBytes())[0] == 43 | bytes[0] == 45) & bytes[1] > 47 & bytes[1] < 51 & bytes[2] > 47 & bytes[2] < 58 & bytes[3] > 47 & bytes[3] < 54 & bytes[4] > 47 & bytes[4] < 58) {
         valid = true;
      }

      return valid;
   }
}
