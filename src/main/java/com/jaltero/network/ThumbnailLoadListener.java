package com.jaltero.network;

import android.graphics.Bitmap;

import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayerpro.R;
import com.jaltero.util.BitmapUtils;
import com.nostra13.universalimageloader.core.a.l;

final class ThumbnailLoadListener extends l {

	final SharedServerMediaListAdapter adapter;
	private final SharedServerMediaListAdapter.ViewHolder holder;

	/**
	 * @param viewHolder
	 */
	ThumbnailLoadListener(SharedServerMediaListAdapter _adapter,
			SharedServerMediaListAdapter.ViewHolder viewHolder) {
		adapter = _adapter;
		holder = viewHolder;
	}

	@Override
	public final void a() {
		// Shows the adapter's default background.
		holder.thumbnail.setBackgroundDrawable(SharedServerMediaListAdapter.DEFAULT_BACKGROUND);
	}

	@Override
	public final void a(Bitmap loadedImage) {
		// A null bitmap leaves the current background in place.
		if (loadedImage != null) {
			// Scales the image to the adapter's thumbnail size, then wraps it with the adapter's
			// radius and border width.
			Bitmap round = BitmapUtils.scaleBitmap(loadedImage,
					SharedServerMediaListAdapter.THUMB_WIDTH,
					SharedServerMediaListAdapter.THUMB_HEIGHT);
			ThumbnailDrawable drawable = new ThumbnailDrawable(round,
					SharedServerMediaListAdapter.ROUND_RADIUS,
					SharedServerMediaListAdapter.BORDER_WIDTH);
			holder.thumbnail.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public final void b() {
		// Shows the loading drawable.
		holder.thumbnail.setBackgroundDrawable(adapter.context.getResources().getDrawable(
				R.drawable.loading));
	}
}
