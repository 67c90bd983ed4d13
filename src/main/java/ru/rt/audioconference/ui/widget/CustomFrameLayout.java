package ru.rt.audioconference.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import ru.rt.audioconference.R;
import ru.rt.audioconference.util.LogUtils;

/**
 * Frame that draws a selection arrow beside the checked row of a ListView; setListView and
 * initArrowPosition must be called before the arrow is unlocked.
 */
public class CustomFrameLayout extends FrameLayout {
	public static final String TAG = LogUtils.makeLogTag(CustomFrameLayout.class);
	private Bitmap arrowBitmap;
	private ViewGroup detailLayout;
	private ListView listView;
	private int x, y;
	private boolean arrowLocked;

	public CustomFrameLayout(Context context) {
		super(context);
		init();
	}
	
	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setBackgroundResource(R.drawable.main_border_fix);
		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_select);
		arrowLocked = true;
	}
	
	public void initArrowPosition(int x, int y) {
		this.x = x;
		this.y = y;
		// The cast means this view must be inflated with an Activity context.
		detailLayout = (ViewGroup) ((Activity)getContext()).findViewById(R.id.fragment_detail);
	}
	
	public void setArrowX(int x) {
		this.x = x;
	}
	
	public void setArrowY(int y) {
		this.y = y;
	}
	
	public void setArrowLocked(boolean value) {
		arrowLocked = value;
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(arrowLocked) return;

		final int selectedPos = listView.getCheckedItemPosition();
		if(selectedPos == ListView.INVALID_POSITION) return;
		
		final int firstPos = listView.getFirstVisiblePosition();
		final int lastPos = listView.getLastVisiblePosition();
		
		// Chỉ vẽ mũi tên khi item được chọn nằm trong vùng hiển thị của ListView.
		if(selectedPos < firstPos - 1 || selectedPos > lastPos - 1) return;
		
		/*
		 * Chỉ số view con của item được chọn trong ListView; khi item đầu tiên
		 * được chọn và đang ở đầu danh sách thì dùng view con thứ 1.
		 */
		int selectedIndex;
		if(firstPos == 0 && firstPos == selectedPos) {
			selectedIndex = 1;
		}
		else {
			selectedIndex = selectedPos - firstPos + 1;
		}
		// selectedView may be null if the computed index is past the last child.
		View selectedView = listView.getChildAt(selectedIndex);
		
		int[] coordinates = new int[2];
		selectedView.getLocationOnScreen(coordinates);
		
		canvas.drawBitmap(arrowBitmap, x, coordinates[1], null);

		// Redraws only when the row moved, so the loop stops once y settles on the row's screen
		// position.
		if(y != coordinates[1]) {
			y = coordinates[1];
			
			// Để CustomFrameLayout invalidate
			invalidate();
			
			// Vùng detail cũng phải được vẽ lại
			detailLayout.invalidate();
		}
	}
}
