package com.jaltero.goodplayer.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltero.goodplayerpro.R;

/**
 * Rows of the side menu: one entry for each top-level screen, shown as its icon and label.
 */
public class SidebarAdapter extends ArrayAdapter<SidebarAdapter.SidebarEntry> {

	public static class SidebarEntry {
		/** Tag of the screen's fragment in the placeholder. */
		public final String id;
		public final String label;
		public final int icon;

		public SidebarEntry(String id, String label, int icon) {
			this.id = id;
			this.label = label;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public SidebarAdapter(Context context) {
		super(context, R.layout.sidebar_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(getContext()).inflate(
					R.layout.sidebar_item, parent, false);
		}
		SidebarEntry entry = getItem(position);
		view.setText(entry.label);
		view.setCompoundDrawablesWithIntrinsicBounds(entry.icon, 0, 0, 0);
		return view;
	}
}
