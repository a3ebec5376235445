/*
 * Paints a bitmap into its bounds as a rounded rectangle through a bitmap shader, then strokes a
 * white outline over the same rectangle when the border width is positive. The constructor sets up
 * both paints once, and draw only refills the reused rectangle.
 */
package com.jaltero.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a thumbnail bitmap with rounded corners and an optional border.
 */
public class ThumbnailDrawable extends Drawable {
	private final Bitmap bitmap;
	private final int cornerRadius;
	private final int borderWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ThumbnailDrawable(Bitmap bmp, int cornerRadius, int borderWidth) {
		this.bitmap = bmp;
		this.cornerRadius = cornerRadius;
		this.borderWidth = borderWidth;
		// CLAMP repeats the bitmap's edge pixels wherever the shape reaches past the bitmap,
		// rather than tiling it.
		paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The shape is cut to the smaller size on each axis. For example, bounds of 200x100 over a
		// 150x150 bitmap give a 150x100 rectangle at the bounds' top-left.
		rect.set(bounds.left, bounds.top, bounds.left + Math.min(bounds.width(), bitmap.getWidth()),
				bounds.top + Math.min(bounds.height(), bitmap.getHeight()));
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		// The stroke is centred on the rectangle's edge, so half of its width falls outside the
		// bitmap.
		if (borderWidth > 0)
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the bitmap paint takes the alpha and the filter, so the border stays opaque white.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
