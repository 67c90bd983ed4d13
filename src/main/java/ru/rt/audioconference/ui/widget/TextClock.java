package ru.rt.audioconference.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.rt.audioconference.util.TimeUtils;

/**
 * Shows the current time as "HH:mm" in the zone given to setTimeZone, for example "GMT+3" or
 * "Europe/Moscow", and keeps it current while attached to a window.
 */
public class TextClock extends TextView {
	private static final long TICK_MILLIS = 1000;

	private String timeZone = java.util.TimeZone.getDefault().getID();

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			updateTime();
			// Reposts itself every second, so the minute shown lags the clock by at most a second;
			// the chain ends only in onDetachedFromWindow.
			postDelayed(this, TICK_MILLIS);
		}
	};

	public TextClock(Context context) {
		super(context);
	}

	public TextClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
		// Refreshes at once instead of waiting up to a second for the next tick.
		updateTime();
	}

	private void updateTime() {
		setText(TimeUtils.formatTime(TimeUtils.now(), timeZone));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this the runnable keeps reposting itself after the view has left its window.
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}
}
