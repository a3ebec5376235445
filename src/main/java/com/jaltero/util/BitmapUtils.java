package com.jaltero.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for list thumbnails.
 */
public class BitmapUtils {

	/** The bitmap scaled to fit within width x height, keeping its aspect ratio. */
	public static Bitmap scaleBitmap(Bitmap bmp, int width, int height) {
		if (bmp == null || width <= 0 || height <= 0)
			return bmp;
		float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
		int w = Math.max(1, Math.round(bmp.getWidth() * scale));
		int h = Math.max(1, Math.round(bmp.getHeight() * scale));
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}
}
