/*
 * List adapter that shows discovered UPnP devices, each a MainActivity.UPnPDeviceItem, as rows
 * with a title and an icon thumbnail. The constructor sets the static thumbnail size and the
 * per-instance corner radius and border width, which IconLoadListener reads when an icon arrives.
 * getView recycles rows through a ViewHolder kept in the view's tag. For remote devices that
 * advertise icons, it also starts an asynchronous load through the shared ImageLoader.
 */
package com.jaltero.upnp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;

public class UPnPDeviceListAdapter extends ArrayAdapter<MainActivity.UPnPDeviceItem> {
  Context context = null;

  public UPnPDeviceListAdapter(Context context) {
    super(context, 0);
    this.context = context;

    // Used for precise scale of thumbnails
    thumbWidth = DeviceUtils.dpToPx(40);
    thumbHeight = DeviceUtils.dpToPx(40);
    float density = this.context.getResources().getDisplayMetrics().density;
    // Rounded to the nearest pixel: at density 2.0, 6 × 2.0 + 0.5 = 12.5, which the cast truncates
    // to 12.
    cornerRadius = (int) (6.0F * density + 0.5F);
    borderWidth = (int) (density * 3.0F + 0.5F);
    borderWidth = 0;
  }

  /**
   * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
   */
  static final class ViewHolder {
    View layout;
    View thumbnail;
    TextView title;
  }

  @Override
  public View getView(final int position, final View convertView,
      final ViewGroup parent) {
    View view;

    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.upnp_device_list_item, parent, false);

      final ViewHolder holder = new ViewHolder();

      holder.layout = view.findViewById(R.id.list_file_item_layout);
      holder.thumbnail = view.findViewById(R.id.list_file_thumbnail);
      holder.title = view.findViewById(R.id.list_file_title);

      view.setTag(holder);
    } else {
      view = convertView;
    }

    final ViewHolder holder = (ViewHolder) view.getTag();
    String fullImageUrl = null;
    // A reused row drops the icon of the device it showed before; a device without one shows none.
    holder.thumbnail.setBackgroundDrawable(null);
    // Only the first icon is used, and only for devices with a RemoteDeviceIdentity. Other devices
    // get no URL, so no load starts and the thumbnail stays cleared.
    if (getItem(position).getDevice().hasIcons()) {
      if (getItem(position).getDevice().getIdentity() instanceof RemoteDeviceIdentity) {
        // The icon's address is read against the device's base or descriptor URL, as UPnP has it.
        fullImageUrl = ((RemoteDevice) getItem(position).getDevice()).normalizeURI(
            getItem(position).getDevice().getIcons()[0].getUri()).toString();
      }

      ImageLoadingListener loadListener = new IconLoadListener(this, holder);

      if (fullImageUrl != null) {
        ImageLoader.getInstance().loadImage(fullImageUrl, loadListener);
      }
    }

    // The row text is whatever the item's toString returns.
    holder.title.setText(getItem(position).toString());
    return view;
  }

  // For precise scale of thumbnails
  static int thumbWidth = 100;
  /**
   * Both sizes are static, so each new adapter overwrites them for every adapter and
   * IconLoadListener. The value 100 applies only until the first adapter is constructed.
   */
  static int thumbHeight = 100;
  int borderWidth;
  int cornerRadius;
}
