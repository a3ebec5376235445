package com.jaltero.goodplayer.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.R;

import java.io.File;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of the folder picker. A row's checkbox tells whether the folder is a media folder, and
 * ticking or unticking it adds or removes the folder in ServerStore.
 */
public class BrowserAdapter extends ArrayAdapter<File> {

	public BrowserAdapter(Context context) {
		super(context, R.layout.browser_item);
	}

	public void addItem(File file) {
		add(file);
	}

	/** Sorts the rows by name and redraws them. */
	public void update() {
		sort(new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.browser_item, parent, false);
		final File file = getItem(position);
		TextView title = (TextView) view.findViewById(R.id.browser_item_title);
		title.setText(file.getName().length() > 0 ? file.getName() : file.getPath());
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.browser_item_selected);
		List<File> folders = ServerStore.getInstance(getContext()).getMediaFolders();
		checkBox.setChecked(folders.contains(file));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServerStore store = ServerStore.getInstance(getContext());
				if (checkBox.isChecked())
					store.addMediaFolder(file.getPath());
				else
					store.removeMediaFolder(file.getPath());
			}
		});
		return view;
	}
}
