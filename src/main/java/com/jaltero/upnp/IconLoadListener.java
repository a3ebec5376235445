package com.jaltero.upnp;

import android.graphics.Bitmap;

import com.jaltero.util.BitmapUtils;
import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayerpro.R;
import com.nostra13.universalimageloader.core.a.l;

/**
 * Sets loaded UPnP device icons as thumbnails.
 */
final class IconLoadListener extends l {
  private final UPnPDeviceListAdapter.ViewHolder holder;
  final UPnPDeviceListAdapter adapter;

  /**
   * Thumbnails are applied to the row holder given here.
   */
  IconLoadListener(UPnPDeviceListAdapter adapter,
                          UPnPDeviceListAdapter.ViewHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void a() {
  }

  @Override
  public void a(Bitmap loadedImage) {
      if (loadedImage != null) {
        // The bitmap is scaled to the adapter's static thumbnail size, and the padding and spacing
        // come from the adapter instance.
        Bitmap scaledBitmap = BitmapUtils.resize(loadedImage, UPnPDeviceListAdapter.thumbWidth, UPnPDeviceListAdapter.thumbHeight);
        ThumbnailDrawable thumb = new ThumbnailDrawable(scaledBitmap, adapter.thumbnailPadding, adapter.thumbnailSpacing);
        holder.thumbnail.setBackgroundDrawable(thumb);
      }
  }

  @Override
  public void b() {
	  // The row shows the loading drawable.
	  holder.thumbnail.setBackgroundDrawable(adapter.context.getResources().getDrawable(R.drawable.loading));
  }
}
