/*
 * Turns File entries into list rows for the local folder screens. Each row shows the name, a size
 * for regular files and a thumbnail, which is a folder icon or a picture taken from the media
 * library's entry. A file the library knows also gets its length and, once it has a saved
 * position, a progress bar. In selection mode each file row gets a checkbox. Density, thumbnail
 * size and the thumbnail preference are read once per adapter in loadSettings. Checked state lives
 * in one static map keyed by row position and is cleared whenever selection mode changes.
 * ViewHolder caches child views on each row's tag so recycled rows skip the lookups.
 */
package com.jaltero.localfolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.ViewBitmaps;
import com.jaltero.goodplayerpro.R;
import com.jaltero.util.BitmapUtils;
import com.jaltero.util.CommonUtils;

import java.io.File;
import java.util.List;

import org.videolan.libvlc.LibVLC;

public class LocalFileListAdaper extends ArrayAdapter<File> {
  /**
   * Static and shared by every adapter; each constructor replaces it with the dimension resource,
   * so 100 applies only before the first adapter is built.
   */
  private static int thumbnailWidth = 100; //width of the thumbnail, used in getView()
  private static int thumbnailHeight = 100; //height of the thumbnail, used in getView()

  /**
   * Static, so all adapters share one position-keyed map. A checked entry points at whatever row
   * holds that position, which means it stays right only while the list order does not change.
   */
  private static SparseBooleanArray checkedItems = new SparseBooleanArray();
  private int padding; //the padding in the thumbnail, used in getView()
  private int borderWidth; //the border width in the thumbnail, used in getView()
  
  Context context = null;
  private boolean showThumbnails = true;
  private boolean selectionMode = false;

  public LocalFileListAdaper(Context context) {
    super(context, 0);
    this.context = context;
    loadSettings();
  }

  public LocalFileListAdaper(Context context, List<File> fileList) {
    super(context, 0, fileList);
    this.context = context;
    loadSettings();
  }
  
  public static SparseBooleanArray getCheckedItems() {
    return checkedItems;
  }

  /**
   * Converts dp to pixels with rounding to the nearest pixel: at density 1.5 the padding is
   * (int)(7.5 + 0.5) = 8, and at density 2.0 it is (int)(10 + 0.5) = 10.
   */
  private void loadSettings() {
    final float scale = context.getResources().getDisplayMetrics().density;
    padding = (int) (5 * scale + 0.5f);
    borderWidth = (int) (3 * scale + 0.5f);
    borderWidth = 0;
    thumbnailWidth = context.getResources().getDimensionPixelOffset(
        R.dimen.video_list_view_thumbnail_width);
    thumbnailHeight = context.getResources().getDimensionPixelOffset(
        R.dimen.video_list_view_thumbnail_height);
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The key defaults to true when the preference was never set.
    showThumbnails = sharedPreferences.getBoolean("show_thumbnail", true);
  }
  
  /**
   * Clearing the shared map on both entering and leaving keeps an old selection from carrying
   * over, and the notify redraws rows so their checkboxes appear or disappear.
   */
  public final void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;
    checkedItems.clear();
    notifyDataSetChanged();
  }



  /**
   * Child views of one row, found once at inflation and stored as the row's tag.
   * LocalFileListFragment reads it back to toggle a row's checkbox.
   */
  static final class ViewHolder {
    View itemLayout;
    View thumbnail;
    TextView title;
    TextView size;
    ProgressBar progress;
    TextView subtitle;
    CheckBox checkBox;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // check if a view can be reused
    View retval = convertView;
    ViewHolder viewHolder;
    
    if (retval == null) {
      // inflate the layout
      LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Passing the parent with false applies the parent's layout params without attaching the
      // row, because the ListView adds it itself.
      retval = layoutInflater.inflate(R.layout.local_file_list_item, parent, false);
      // set view holder
      viewHolder = new ViewHolder();
      
      viewHolder.itemLayout = retval.findViewById(R.id.list_file_item_layout);
      viewHolder.thumbnail = retval.findViewById(R.id.list_file_thumbnail);
      viewHolder.title = ((TextView) retval.findViewById(R.id.list_file_title));
      viewHolder.size = (TextView) retval.findViewById(R.id.list_file_size);
      viewHolder.progress = (ProgressBar) retval.findViewById(R.id.ml_item_progress);
      viewHolder.subtitle = (TextView) retval.findViewById(R.id.ml_item_subtitle);
      viewHolder.checkBox = (CheckBox) retval.findViewById(R.id.list_item_checkbox);

      retval.setTag(viewHolder);
    } else {
      // retrieve view holder
      viewHolder = (ViewHolder) retval.getTag();
    }

    // set the file name
    viewHolder.title.setText(getItem(position).getName());
    // Any entry that is not a regular file, such as a directory, gets an empty size and neither
    // progress bar nor subtitle.
    if (getItem(position).isFile()) {
      viewHolder.size.setText(CommonUtils
          .formatFileSize(getItem(position).length()));
      viewHolder.progress.setVisibility(View.VISIBLE);
      viewHolder.subtitle.setVisibility(View.VISIBLE);
    } else {
      viewHolder.size.setText("");
      viewHolder.progress.setVisibility(View.GONE);
      viewHolder.subtitle.setVisibility(View.GONE);
    }

    //load the thumbnail if it's shown on settings
    if (showThumbnails) {
      Bitmap bmp = null;
      if (getItem(position).isDirectory()) {
        bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.local_folder);
      } else {
        // The library is looked up by the URI of the absolute path; a null result means it has no
        // entry for this file.
        MediaItem item = GoodPlayerHelper.getInstance().getMedia(LibVLC.PathToURI(getItem(position).getAbsolutePath()));
        if (item != null) {
          bmp = item.getPicture();
          long progress = item.getTime();
          String subtitle = null;
          // A positive saved time shows a bar measured in whole seconds. For example, a length of
          // 90,500 ms and a time of 30,200 ms give a max of 90 and a progress of 30. Both branches
          // set the same length text and differ only in whether the bar shows.
          if (progress > 0) {
            subtitle = String.format("%s",
                DeviceUtils.millisToString(item.getLength()));
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.progress.setMax((int) (item.getLength() / 1000));
            viewHolder.progress.setProgress((int) (progress / 1000));
          } else {
            subtitle = String.format("%s",
                DeviceUtils.millisToString(item.getLength()));
            viewHolder.progress.setVisibility(View.GONE);
          }
          viewHolder.subtitle.setText(subtitle);
        } else {
          // Nothing known of the file: no length and no position
          viewHolder.subtitle.setVisibility(View.GONE);
          viewHolder.progress.setVisibility(View.GONE);
        }
      }
      // A 1x1 bitmap is treated the same as no picture and replaced by the default thumbnail.
      if (bmp == null || (bmp.getWidth() == 1 && bmp.getHeight() == 1))
        bmp = ViewBitmaps.getDefaultThumbnail(retval);
      // Every picture, including the folder icon, is scaled to the size read in loadSettings
      // before it is wrapped with the padding and border.
      bmp = BitmapUtils.scaleBitmap(bmp, thumbnailWidth, thumbnailHeight);
      ThumbnailDrawable drawable = new ThumbnailDrawable(bmp, padding, borderWidth);
      viewHolder.thumbnail.setBackgroundDrawable(drawable);
    } else {
      viewHolder.thumbnail.setVisibility(View.GONE);
    }
    
    // Only files get a checkbox, and it is ticked from the shared map; a position that was never
    // stored reads as false.
    if (selectionMode && getItem(position).isFile()) {
      viewHolder.checkBox.setVisibility(View.VISIBLE);
      viewHolder.checkBox.setChecked(checkedItems.get(position));
    } else
      viewHolder.checkBox.setVisibility(View.GONE);

    return retval;
  }

}
