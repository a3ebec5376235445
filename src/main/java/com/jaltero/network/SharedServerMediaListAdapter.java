/*
 * Binds MediaObject rows for the shared-server list: title, size, a thumbnail and, in selection
 * mode, a checkbox for files. Folders use one static folder drawable; files without a thumbnail
 * URL use a static default drawable, and files with one have it loaded by Universal Image Loader
 * at the list thumbnail size and painted through ThumbnailLoadListener. Both static drawables are
 * built once, when the class is first loaded, from app resources. Checkbox states are kept in
 * checkedPositions, keyed by adapter position and cleared whenever selection mode is set.
 */
package com.jaltero.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltero.util.BitmapUtils;
import com.jaltero.util.CommonUtils;
import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import java.util.List;

public class SharedServerMediaListAdapter extends ArrayAdapter<MediaObject> {

	Context context = null;
	/**
	 * Pixel sizes set in the static block; thumbWidth and thumbHeight are also the size requested
	 * from the image loader.
	 */
	static int thumbPadding;
	static int thumbOffset;
	static int thumbHeight = 100;
	static int thumbWidth = 100;
	private static ThumbnailDrawable folderThumb = null;
	static ThumbnailDrawable fileThumb = null;
	private boolean selectionMode;
	/**
	 * Position to checked state, written by the fragment on taps and read in getView;
	 * SparseBooleanArray answers false for positions never set.
	 */
	private SparseBooleanArray checkedPositions = new SparseBooleanArray();

	static final class ViewHolder {
		View layout;
		View thumbnail;
		TextView titleView;
		TextView sizeView;
		CheckBox checkBox;
		// The thumbnail URL of the item the row shows now, null for none: a load that ends after
		// the row was reused for another item paints nothing.
		String thumbnailUrl;
	}

	public SharedServerMediaListAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}

	public SharedServerMediaListAdapter(Context context,
			List<MediaObject> items) {
		super(context, 0, items);
		this.context = context;
	}

	static {
		// Dp sizes become pixels rounded to nearest: at density 1.5, 5 dp gives (int)(7.5 + 0.5) =
		// 8 px.
		float density = GoodPlayerApplication.getAppResources()
				.getDisplayMetrics().density;
		thumbPadding = (int) (5 * density + 0.5f);
		thumbOffset = (int) (3 * density + 0.5f);
		thumbOffset = 0;
		thumbWidth = GoodPlayerApplication
				.getAppResources()
				.getDimensionPixelOffset(
						R.dimen.list_view_item_thumbnail_width);
		thumbHeight = GoodPlayerApplication
				.getAppResources()
				.getDimensionPixelOffset(
						R.dimen.list_view_item_thumbnail_height);

		// Each fixed bitmap is decoded once, scaled to the list thumbnail size and wrapped with
		// the padding and offset.
		if (folderThumb == null) {
			Bitmap src = BitmapFactory.decodeResource(GoodPlayerApplication.getAppResources(),
					R.drawable.local_folder);
			Bitmap scaled = BitmapUtils.scaleBitmap(src, thumbWidth, thumbHeight);
			folderThumb = new ThumbnailDrawable(scaled, thumbPadding,
					thumbOffset);
			src.recycle();
		}

		if (fileThumb == null) {
			Bitmap src = BitmapFactory.decodeResource(GoodPlayerApplication.getAppResources(),
					R.drawable.thumbnail);
			Bitmap scaled = BitmapUtils.scaleBitmap(src, thumbWidth, thumbHeight);
			fileThumb = new ThumbnailDrawable(scaled, thumbPadding, thumbOffset);
			src.recycle();
		}
	}

	public final SparseBooleanArray getCheckedPositions() {
		return checkedPositions;
	}

	/**
	 * Entering or leaving selection mode drops all recorded checks and redraws every row.
	 */
	public final void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		checkedPositions.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused: a new row is inflated and its views cached in a ViewHolder tag, a
		// recycled row reuses that tag, so every view below is set again for each item.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.listview_shared_file_item, parent, false);

			// Initialize some views
			holder = new ViewHolder();
			holder.layout = convertView
					.findViewById(R.id.list_file_item_layout);
			holder.thumbnail = convertView
					.findViewById(R.id.list_file_thumbnail);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.list_file_title);
			holder.sizeView = (TextView) convertView
					.findViewById(R.id.list_file_size);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.list_item_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleView.setText(getItem(position).getTitle());
		holder.thumbnailUrl = getItem(position).getThumbnailUrl();

		// Folders and files of length 0 show no size.
		if (getItem(position).isContainer() || getItem(position).getLength() == 0) {
			holder.sizeView.setText("");
		} else {
			holder.sizeView.setText(CommonUtils.formatFileSize(getItem(
					position).getLength()));
		}

		if (getItem(position).isContainer()) {
			holder.thumbnail.setBackgroundDrawable(folderThumb);
		} else {
			// This branch sets no background itself: the listener shows the loading drawable at
			// once, then the image.
			if (getItem(position).getThumbnailUrl() != null) {
				// A load is known by its row's view, not by its URL alone: rows that share an image
				// (an album's tracks) would cancel each other's loads.
				final View view = holder.thumbnail;
				String url = getItem(position).getThumbnailUrl();
				ImageLoader.getInstance().displayImage(url,
						new NonViewAware(url, new ImageSize(thumbWidth, thumbHeight), ViewScaleType.CROP) {
							@Override
							public int getId() {
								return view.hashCode();
							}
						}, new ThumbnailLoadListener(this, holder));
			} else {
				holder.thumbnail.setBackgroundDrawable(fileThumb);
			}
		}

		// Folders never show a checkbox, even in selection mode.
		if (selectionMode && !getItem(position).isContainer()) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(checkedPositions.get(position));
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		return convertView;
	}
}
