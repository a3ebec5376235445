/*
 * Turns Dropbox Entry objects into list rows for DropBoxCloud and FileListLoader, which add
 * entries one at a time. Rows are recycled through a ViewHolder stored in the view's tag, and
 * thumbnails are drawn only when the "show_thumbnail" default preference, read once in the
 * constructor, is on.
 */
package com.jaltero.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI.Entry;
import com.jaltero.util.BitmapUtils;
import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayer.ViewBitmaps;
import com.jaltero.goodplayerpro.R;

/**
 * Rows for Entry objects. Folder entries (isDir) get the folder icon and a blank size, and others
 * show their size text.
 */
public class DropBoxFileAdapter extends ArrayAdapter<Entry> {

	private boolean showThumbnail = true;
	private int cornerRadius;
	private int borderWidth;
	/**
	 * The thumbnail size is static, so each new adapter overwrites it from resources for every
	 * instance.
	 */
	private static int thumbnailWidth = 100;
	private static int thumbnailHeight = 100;
	Context context = null;
	
	public DropBoxFileAdapter(Context context) {
		super(context, 0);
		this.context = context;
		
		// set CornerRadius and BorderWidth for default thumbnail
		float scale = this.context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels, with +0.5 rounding to the nearest pixel. Example: density 2.0
		// gives 5 * 2 + 0.5 = 10.5, so 10 px.
		cornerRadius = (int) (5 * scale + 0.5f);
		borderWidth = (int) (3 * scale + 0.5f);
		borderWidth = 0;
		
		// read thumbnail width and height from resources
		thumbnailWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.video_list_view_thumbnail_width);
		thumbnailHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.video_list_view_thumbnail_height);
		
		// read from shared preference
		SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		showThumbnail = prefs.getBoolean("show_thumbnail", true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled row; the holder keeps the looked-up child views
		// so they are not searched again.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cloud_file_list_item, parent, false);
			
			holder = new ViewHolder();
			holder.layout = convertView.findViewById(R.id.list_file_item_layout);
			holder.thumbnailView = convertView.findViewById(R.id.list_file_thumbnail);
			holder.titleView = convertView.findViewById(R.id.list_file_title);
			holder.sizeView = convertView.findViewById(R.id.list_file_size);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.titleView.setText(this.getItem(position).fileName());
		if (!this.getItem(position).isDir)
			holder.sizeView.setText(this.getItem(position).size);
		else
			holder.sizeView.setText("");
		
		if (this.showThumbnail) {
			Bitmap src = null;
			if (this.getItem(position).isDir)
				src = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.local_folder);
			else
				src = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.cloud_file);
			
			// A missing or 1x1 decoded bitmap is replaced by the default thumbnail.
			if (src == null || (src.getWidth() == 1 && src.getHeight() == 1))
				src = ViewBitmaps.getDefaultThumbnail(convertView);
			
			// Scaled to the resource thumbnail size, then drawn with rounded corners as the row's
			// background.
			Bitmap bitmap = BitmapUtils.scaleBitmap(src, thumbnailWidth, thumbnailHeight);
			ThumbnailDrawable drawable = new ThumbnailDrawable(bitmap, cornerRadius, borderWidth);
			holder.thumbnailView.setBackgroundDrawable(drawable);
		}
		else 
			holder.thumbnailView.setVisibility(View.GONE);
		
		return convertView;
	}
	
	static final class ViewHolder {
        View layout;
        TextView titleView;
        TextView sizeView;
        View thumbnailView;
    }
}
