/*
 * Fetches one Dropbox folder's metadata in the background and splits its contents into the folders
 * and files lists owned by the caller, then fills the adapter with the first page, folders first.
 * A progress dialog appears when the loader is constructed and is dismissed when the result
 * arrives, and the empty view's text reports success or a connection failure.
 */
package com.jaltero.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.exception.DropboxException;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.R;

import java.util.ArrayList;

public final class FileListLoader extends AsyncTask {
	
	private final ProgressDialog progressDialog;
	/**
	 * The first page is larger than the 30 rows DropBoxCloud.loadMore appends later.
	 */
	private int pageSize = 100;
	
	private DropBoxFileAdapter adapter;
	private String path;

	protected ArrayList<Entry> folders = null;
	protected ArrayList<Entry> files = null;
	private TextView emptyView = null;

	public FileListLoader(Context context, String path, ArrayList<Entry> folders, ArrayList<Entry> files,
			DropBoxFileAdapter fileAdapter, TextView emptyView) {

		this.path = path;
		this.adapter = fileAdapter;
		this.folders = folders;
		this.files = files;
		this.emptyView = emptyView;
		progressDialog = new ProgressDialog(context);
		progressDialog.show();
	}

	private Boolean loadFiles() {
		boolean success = false;
		try {
			// Cleared before the fetch, so after a failure both lists stay empty and the adapter
			// ends up empty.
			this.folders.clear();
			this.files.clear();

			Entry metaData =  GoodPlayerApplication.mApi.metadata(path);
	
			for (Entry fileEntry : metaData.contents) {
				if (fileEntry.isDir)
					this.folders.add(fileEntry);
				if (!fileEntry.isDir)
					this.files.add(fileEntry);
			}
			success = true;
		} catch (DropboxException e) {
			e.printStackTrace();
		}

		return success;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadFiles();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		progressDialog.dismiss();

		// The adapter is cleared first, so index is 0 and at most 100 entries are copied. Example:
		// 3 folders and 150 files give the 3 folders plus files 0 to 96; the rest come from
		// loadMore.
		adapter.clear();
		int index = adapter.getCount();
		for (int i = 0; index + i < folders.size() + files.size() && i < this.pageSize; i++) {
			if (index + i < folders.size())
				adapter.add(folders.get(index + i));
			else
				adapter.add(files.get(index + i - folders.size()));
		}
		adapter.notifyDataSetChanged();
		
		// This text is seen only when the list has no rows.
		if (success)
			emptyView.setText(R.string.cloud_service);
		else
			emptyView.setText(R.string.cloud_donot_connect);
	}
}
