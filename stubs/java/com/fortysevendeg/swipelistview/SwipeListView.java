/*
 * Stand-in for the SwipeListView library's list: a ListView that reports a row swiped far enough
 * (a third of the list's width) in an allowed direction through onDismiss.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    private int swipeMode = SWIPE_MODE_BOTH;
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
    private float downX;
    private int downPosition = INVALID_POSITION;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = pointToPosition((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                boolean allowed = swipeMode == SWIPE_MODE_BOTH
                        || (dx < 0 ? swipeMode == SWIPE_MODE_LEFT : swipeMode == SWIPE_MODE_RIGHT);
                // This stub calls onDismiss immediately for any long enough swipe and never calls
                // the other callbacks. The library first applies its configured swipe action
                // (reveal by default) and animates the row.
                if (downPosition != INVALID_POSITION && allowed && Math.abs(dx) > getWidth() / 3f) {
                    listener.onDismiss(new int[]{downPosition});
                    downPosition = INVALID_POSITION;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
