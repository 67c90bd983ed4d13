package ru.rt.audioconference.util;

import android.text.format.DateUtils;

public final class Constants {

	/**
	 * Limits for group conferences; CAPACITY_* are participant counts, DURATION_* are
	 * milliseconds, with the maximum being 12 hours.
	 */
	public static final class Conf {
		/** Số người tham gia mặc định của một cuộc họp nhóm */
		public static final short CAPACITY_DEF = 5;
		/** Số người tham gia tối thiểu của một cuộc họp nhóm */
		public static final short CAPACITY_MIN = 3;
		/** Số người tham gia tối đa của một cuộc họp nhóm */
		public static final short CAPACITY_MAX = 128;

		/** Thời gian kéo dài mặc định của một cuộc họp nhóm */
		public static final long DURATION_DEF = DateUtils.HOUR_IN_MILLIS;
		/** Minimum length of a group conference */
		public static final long DURATION_MIN = DateUtils.MINUTE_IN_MILLIS;
		/** Maximum length of a group conference */
		public static final long DURATION_MAX = DateUtils.DAY_IN_MILLIS / 2;

		/**
		 * PIN value meaning a conference has no PIN.
		 */
		public static final String NO_PIN = "0";
		
		public static final int EXTEND_TIME_IN_MINUTES = 10;

		/**
		 * Example: 10 minutes gives 600000 ms.
		 */
		public static final long EXTEND_TIME_IN_MILLIS = EXTEND_TIME_IN_MINUTES
				* DateUtils.MINUTE_IN_MILLIS;
	}

	final public static class Bundle {
		public final static String PAYLOAD = "payload";
	}
}
