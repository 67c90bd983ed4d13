/*
 * Scroll view that jumps toward its bottom each time its size changes, by moving focus downward
 * after the normal resize handling, so content at the end becomes visible again after a resize.
 */
package ru.rt.audioconference.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import ru.rt.audioconference.util.LogUtils;

public class AutoScrollView extends ScrollView {
	public static final String TAG = LogUtils.makeLogTag(AutoScrollView.class);
	
	public AutoScrollView(Context context) {
		super(context);
	}
	
	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Whenever the size changes, scroll down
		arrowScroll(FOCUS_DOWN);
	}
}
