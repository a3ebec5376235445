/*
 * Image-loading listener for one device row. While an icon loads it shows a loading drawable. Once
 * the icon has loaded, it scales the bitmap and wraps it in a rounded ThumbnailDrawable on the
 * row's thumbnail view. The size comes from UPnPDeviceListAdapter's static fields, and the corner
 * radius, border width and context come from the adapter instance.
 */
package com.jaltero.upnp;

import android.graphics.Bitmap;
import android.view.View;

import com.jaltero.util.BitmapUtils;
import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayerpro.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Sets loaded UPnP device icons as thumbnails.
 */
final class IconLoadListener extends SimpleImageLoadingListener {
  private final UPnPDeviceListAdapter.ViewHolder holder;
  final UPnPDeviceListAdapter adapter;

  IconLoadListener(UPnPDeviceListAdapter adapter,
                          UPnPDeviceListAdapter.ViewHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  /**
   * Nothing happens on failure, so the loading drawable set in onLoadingStarted stays on the
   * thumbnail.
   */
  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      if (loadedImage != null) {
        // The bitmap is scaled to the adapter's static thumbnail size, and the corner radius and
        // border width come from the adapter instance.
        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(loadedImage, UPnPDeviceListAdapter.thumbWidth, UPnPDeviceListAdapter.thumbHeight);
        ThumbnailDrawable thumb = new ThumbnailDrawable(scaledBitmap, adapter.cornerRadius, adapter.borderWidth);
        holder.thumbnail.setBackgroundDrawable(thumb);
      }
  }

  @Override
  public void onLoadingStarted(String imageUri, View view) {
	  holder.thumbnail.setBackgroundDrawable(adapter.context.getResources().getDrawable(R.drawable.loading));
  }
}
