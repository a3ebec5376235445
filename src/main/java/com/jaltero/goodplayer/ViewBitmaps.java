package com.jaltero.goodplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.jaltero.goodplayerpro.R;

/**
 * The thumbnail a row shows when its media has no picture of its own.
 */
public class ViewBitmaps {

	public static Bitmap getDefaultThumbnail(View view) {
		return BitmapFactory.decodeResource(view.getResources(), R.drawable.default_thumbnail);
	}
}
