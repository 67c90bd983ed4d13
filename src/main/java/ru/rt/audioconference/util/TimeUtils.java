/*
 * Formats timestamps and durations for display and keeps a current display time zone. A static
 * block builds shared SimpleDateFormat instances once. updateTimeZone moves four of them and the
 * stored zone, so their output depends on the last update. Overloads taking a zone set it on their
 * own formatter on every call, except formatListItemDate with a zone, which works on a clone.
 * Duration helpers split milliseconds into hours, minutes and seconds.
 */
package ru.rt.audioconference.util;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import ru.rt.audioconference.model.TimeSet;

public class TimeUtils {
	private static final String TIME_DURATION_FORMAT = "%02d:%02d:%02d";
	
	/**
	 * Zone from the last updateTimeZone call, starting as the device default; only getTimeZone
	 * reads it, while formatting uses each formatter's own zone.
	 */
	private static TimeZone tz = TimeZone.getDefault();
	
	private static final String[] MONTHS = new String[] {
		"января",
		"февраля",
		"марта",
		"апреля",
		"мая",
		"июня",
		"июля",
		"августа",
		"сентября",
		"октября",
		"ноября",
		"декабря",
	};
	
	private static final SimpleDateFormat TIME_TIME_ZONE_FORMAT;
	private static final SimpleDateFormat FULL_DATE_TIME_ZONE_FORMAT;
	private static final SimpleDateFormat TIME_FORMAT;
	private static final SimpleDateFormat DATE_FORMAT;
	private static final SimpleDateFormat DATE_AND_TIME_GMT_FORMAT;
	private static final SimpleDateFormat CUSTOM_FORMAT;
	private static final SimpleDateFormat LIST_ITEM_DATE_FORMAT;
		
	static {
		// Only CUSTOM_FORMAT and LIST_ITEM_DATE_FORMAT take these symbols, so MMMM in those two
		// prints the listed month names.
		DateFormatSymbols dfs = new DateFormatSymbols();
		dfs.setMonths(MONTHS);
		
		TIME_TIME_ZONE_FORMAT = new SimpleDateFormat("HH:mm");
		
		FULL_DATE_TIME_ZONE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		
		TIME_FORMAT = new SimpleDateFormat("HH:mm");
		
		DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
		
		// Fixed to GMT and never changed by updateTimeZone, so formatGMT ignores the chosen zone.
		DATE_AND_TIME_GMT_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		DATE_AND_TIME_GMT_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		CUSTOM_FORMAT = new SimpleDateFormat("EEEE, d MMMM yyyy", dfs);
		CUSTOM_FORMAT.setTimeZone(TimeZone.getDefault());
		
		LIST_ITEM_DATE_FORMAT = new SimpleDateFormat("d MMMM yyyy", dfs);
	}

	/**
	 * Formatters not set here (GMT, HH:mm with zone, full date) keep their own zones.
	 */
	public static void updateTimeZone(TimeZone tz) {
		TimeUtils.tz = tz;
		TIME_FORMAT.setTimeZone(tz);
		DATE_FORMAT.setTimeZone(tz);
		CUSTOM_FORMAT.setTimeZone(tz);
		LIST_ITEM_DATE_FORMAT.setTimeZone(tz);
	}
	
	public static void updateTimeZone(TimeSet time) {
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise.
		TimeZone tz = time.isLocal()
				? TimeZone.getDefault()
				: TimeZone.getTimeZone(time.getTimeZone());
		updateTimeZone(tz);
	}
	
	public static TimeZone getTimeZone() {
		return tz;
	}
	
	public static String formatGMT(long time) {
		return DATE_AND_TIME_GMT_FORMAT.format(time);
	}
	
	public static String formatDate(long date) {
		return DATE_FORMAT.format(date);
	}
	
	public static String formatTime(long time) {
		return TIME_FORMAT.format(time);
	}
	
	public static String formatTime(Time time) {
		// The zone stays on the shared formatter until the next call sets it again.
		TIME_TIME_ZONE_FORMAT.setTimeZone(TimeZone.getTimeZone(time.timezone));
		return TIME_TIME_ZONE_FORMAT.format(time.toMillis(false));
	}
	
	public static String formatTime(long time, String timeZone) {
		TIME_TIME_ZONE_FORMAT.setTimeZone(TimeZone.getTimeZone(timeZone));
		return TIME_TIME_ZONE_FORMAT.format(time);
	}
	
	public static String formatDate(long date, String timeZone) {
		FULL_DATE_TIME_ZONE_FORMAT.setTimeZone(TimeZone.getTimeZone(timeZone));
		return FULL_DATE_TIME_ZONE_FORMAT.format(date);
	}
	
	public static String formatDate(int year, int month, int day) {
		Time time = new Time();
		// Time.set takes day, month, year in that order, with a zero-based month.
		time.set(day, month, year);
		return time.toString();
	}
	
	/**
	 * Trả về chuỗi đại diện dạng "EEEE, d MMMM yyyy"
	 * @param date
	 * @return
	 */
	public static String formatCustom(long date) {
		return CUSTOM_FORMAT.format(date);
	}
	
	public static String formatListItemDate(long date) {
		return LIST_ITEM_DATE_FORMAT.format(date);
	}
	
	public static String formatListItemDate(long date, String timeZone) {
		// Cloning keeps this zone off the shared formatter used by the one-argument overload.
		SimpleDateFormat format = (SimpleDateFormat) LIST_ITEM_DATE_FORMAT.clone();
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return format.format(date);
	}
	
	public static int getHours(long duration) {
		// Whole hours modulo 24, so days drop out: 5,400,000 ms gives 1, and 25 hours also gives
		// 1.
		return (int) ((duration / DateUtils.HOUR_IN_MILLIS) % 24);
	}
	
	public static int getMinutes(long duration) {
		return (int) ((duration / DateUtils.MINUTE_IN_MILLIS) % 60);
	}
	
	public static int getSeconds(long duration) {
		// Total seconds, then modulo 60: 3,723,000 ms is 3723 s, giving 3.
		return (int) (duration / 1000) % 60;
	}
	
	public static String formatTimeDuration(long duration) {
		// Example: 3,723,000 ms prints 01:02:03; hours wrap at 24.
		return String.format(TIME_DURATION_FORMAT,
				getHours(duration),
				getMinutes(duration),
				getSeconds(duration));
	}
	
	/**
	 * Chuyển đổi duration (tính theo mili giây) sang dạng 'h ч m мин'
	 * @param duration
	 * @return
	 */
	public static String formatDuration(long duration) {
		StringBuilder sb = new StringBuilder();
		int minutes = getMinutes(duration);
		int hours = getHours(duration);
		
		// Hours appear only when nonzero and seconds are dropped: 5,400,000 ms gives "1 ч 30 мин",
		// 600,000 ms gives "10 мин".
		if(hours > 0) {
			sb.append(hours);
			sb.append(" ч ");
		}
		sb.append(minutes);
		sb.append(" мин");
		return sb.toString();
	}
	
	/**
	 * Trả về thời gian hiện tại tính theo mili giây
	 * @return
	 */
	public static long now() {
		return System.currentTimeMillis();
	}
	
	public static boolean isBeforeNow(Time time) {
		Time now = new Time();
		now.setToNow();
		return time.before(now);
	}
	
	/**
	 * 
	 * @param time
	 * @return trả về thời gian đã cộng thêm 364 ngày
	 */
	public static long addYear(long time) {
		// A fixed 364 days of milliseconds, with no calendar or leap-year handling.
		final int y = 364;
		time += (DateUtils.DAY_IN_MILLIS * y);
		return time;
	}
}
