/*
 * Receives image-loader callbacks for one list row's thumbnail and sets the result as the row's
 * background. It shows a loading drawable when loading starts and the adapter's default file
 * thumbnail on failure. On success it shows the scaled bitmap wrapped in a ThumbnailDrawable. Rows
 * are reused, so the failure and success paths first check that holder.thumbnailUrl still equals
 * the loaded URI.
 */
package com.jaltero.network;

import android.graphics.Bitmap;
import android.view.View;

import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayerpro.R;
import com.jaltero.util.BitmapUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class ThumbnailLoadListener extends SimpleImageLoadingListener {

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
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Shows the adapter's default background, if the row still shows this image's item.
		if (imageUri.equals(holder.thumbnailUrl))
			holder.thumbnail.setBackgroundDrawable(SharedServerMediaListAdapter.fileThumb);
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap, or a row reused for another item since, leaves the current background in
		// place.
		if (loadedImage != null && imageUri.equals(holder.thumbnailUrl)) {
			// The bitmap is first fitted to the adapter's shared thumbWidth by thumbHeight, and
			// ThumbnailDrawable then applies the padding and offset.
			Bitmap scaled = BitmapUtils.scaleBitmap(loadedImage,
					SharedServerMediaListAdapter.thumbWidth,
					SharedServerMediaListAdapter.thumbHeight);
			ThumbnailDrawable drawable = new ThumbnailDrawable(scaled,
					SharedServerMediaListAdapter.thumbPadding,
					SharedServerMediaListAdapter.thumbOffset);
			holder.thumbnail.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public final void onLoadingStarted(String imageUri, View view) {
		holder.thumbnail.setBackgroundDrawable(adapter.context.getResources().getDrawable(
				R.drawable.loading));
	}
}
