/*
 * Bitmap drawable that draws its bitmap through a matrix instead of stretching it to the bounds.
 * onBoundsChange builds the matrix only when the height grows past the largest height seen so far,
 * and draw applies it with a filtering paint.
 */
package ru.rt.audioconference.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class BackgroundBitmapDrawable extends BitmapDrawable {
	private int mOldHeight;
	
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	boolean simpleMapping = false;
	
	public BackgroundBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
		mPaint.setFilterBitmap(true);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// compute the necessary transformation
		// when bounds are changed
		if(bounds.height() > mOldHeight) {
			// Starts at 0, so the first nonzero height builds the matrix; later shrinking keeps
			// the matrix computed for the larger height.
			mOldHeight = bounds.height();

			Bitmap bitmap = getBitmap();
			
			RectF bitmapRect = new RectF(0, 0,
					bitmap.getWidth(), bitmap.getHeight());

			if (simpleMapping) {
				RectF boundsRect = new RectF(bounds);
				mMatrix.setRectToRect(bitmapRect, boundsRect, Matrix.ScaleToFit.CENTER);
			} else {
				float imageWidth = bitmapRect.width();
				float imageHeight = bitmapRect.height();
				float boundsWidth = bounds.width();
				float boundsHeight = bounds.height();

				float scale;
				float dx = 0, dy = 0;
				// Fills the bounds and centres the overflow: for a 200x100 image in 100x100
				// bounds, 200*100 > 100*100, so scale = 1 and dx = (100 - 200) * 0.5 = -50.
				if (imageWidth * boundsHeight > boundsWidth * imageHeight) {
					scale = (float) boundsHeight / (float) imageHeight;
					dx = (boundsWidth - imageWidth * scale) * 0.5f;
				} else {
					scale = (float) boundsWidth / (float) imageWidth;
					dy = (boundsHeight - imageHeight * scale) * 0.5f;
				}

				mMatrix.setScale(scale, scale);
				mMatrix.postTranslate(dx, dy);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(getBitmap(), mMatrix, mPaint);
	}
}
