package ru.rt.audioconference.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {
	public static boolean isInLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet(Context context) {
		// Large and xlarge screens count as tablets because the size values are ordered.
		return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Trả về một giá trị được định nghĩa bởi Configuration mà đo kích thước
	 * tương đối của màn hình.
	 * 
	 * @param context
	 *            giao diện mà bạn đang sử dụng
	 * @return một giá trị xem
	 *         {@link Configuration#SCREENLAYOUT_SIZE_MASK}
	 * @see Configuration#SCREENLAYOUT_SIZE_SMALL
	 * @see Configuration#SCREENLAYOUT_SIZE_NORMAL
	 * @see Configuration#SCREENLAYOUT_SIZE_LARGE
	 * @see Configuration#SCREENLAYOUT_SIZE_XLARGE
	 */
	public static int getScreenSize(Context context) {
		Configuration config = context.getResources().getConfiguration();

		// Only the size bits are kept; other screenLayout flags share the same int.
		return config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	private ScreenUtils() {
	}
}
