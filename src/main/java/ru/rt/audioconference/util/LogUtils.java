/*
 * Builds log tags with a fixed prefix, capped at the platform length, and passes verbose and error
 * messages to android.util.Log unchanged.
 */
package ru.rt.audioconference.util;

import android.util.Log;

public final class LogUtils {
	private static final String LOG_PREFIX = "acs_";
	// Log tags may be at most 23 characters long.
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = LOG_PREFIX + cls.getSimpleName();
		// The four-character prefix leaves 19 characters of the class name before a tag is cut.
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}

	public static void LOGV(String tag, String message) {
		Log.v(tag, message);
	}

	public static void LOGE(String tag, String message, Throwable cause) {
		Log.e(tag, message, cause);
	}

	private LogUtils() {
	}
}
