/*
 * An ImageView that crops each bitmap set through setImageBitmap to a square and masks it to a
 * circle. getCircleBitmap fills a round rectangle whose corner radius is half the side, which
 * gives a circle. It then draws the source with SRC_IN, so only the pixels inside that circle
 * remain.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm == null ? null : getCircleBitmap(bm));
	}

	public Bitmap getCircleBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float radius;
		float srcLeft;
		float srcRight;
		float origin;
		float srcBottom;
		float targetHeight;
		float targetWidth;
		// Portrait and square images keep their top square. Landscape images are trimmed equally
		// from both sides. For example, 300x200 gives a side of 200, srcLeft 50, srcRight 250 and
		// radius 100.
		if (width <= height) {
			radius = width / 2;
			srcLeft = 0.0F;
			srcRight = width;
			origin = 0.0F;
			srcBottom = width;
			targetHeight = width;
			targetWidth = width;
		} else {
			radius = height / 2;
			srcLeft = (width - height) / 2;
			srcRight = width - srcLeft;
			origin = 0.0F;
			srcBottom = height;
			targetHeight = height;
			targetWidth = height;
		}
		Bitmap output = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect srcRect = new Rect((int) srcLeft, (int) origin, (int) srcRight, (int) srcBottom);
		// The destination covers the whole output, because srcBottom equals the side length in
		// both branches.
		Rect dstRect = new Rect((int) origin, (int) origin, (int) srcBottom, (int) targetHeight);
		RectF dstRectF = new RectF(dstRect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(-12434878);
		canvas.drawRoundRect(dstRectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		return output;
	}
}
