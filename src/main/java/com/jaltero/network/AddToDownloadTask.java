/*
 * Turns the rows checked in SharedServerFileListFragment's selection mode into DownloadTask
 * objects. Each task gets the item's URL, its title as the file name, the shared download
 * directory and the item's length. The batch is handed to
 * SharedServerFileListFragment.addDownloadTasks. Afterwards the adapter is redrawn and the action
 * mode is finished, which ends the selection.
 */
package com.jaltero.network;

import android.util.SparseBooleanArray;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.network.download.DownloadTask;
import com.jaltero.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

final class AddToDownloadTask extends CallbackTask {

	final SharedServerFileListFragment.SelectionActionCallback actionCallback;

	private final SparseBooleanArray selected;

	AddToDownloadTask(SharedServerFileListFragment.SelectionActionCallback _actionCallback,
			SparseBooleanArray selected) {
		actionCallback = _actionCallback;
		this.selected = selected;
	}

	@Override
	public final void execute(Object obj) {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		for (int i = 0; i < selected.size(); i++) {
			// A SparseBooleanArray can hold positions whose value is false, so only true entries
			// become tasks.
			if (selected.valueAt(i)) {
				int position = selected.keyAt(i);
				MediaObject currentItem = actionCallback.fragment.adapter.getItem(position);
				DownloadTask task = new DownloadTask();
				task.setSourceUrl(currentItem.getUrl());
				task.setFileName(currentItem.getTitle());
				task.setDirectory(NetworkUtils.getDownloadDirectory().getAbsolutePath());
				task.setTotalSize(currentItem.getLength());
				tasks.add(task);
			}
		}
		SharedServerFileListFragment.addDownloadTasks(tasks);
		actionCallback.fragment.adapter.notifyDataSetChanged();
		actionCallback.fragment.actionMode.finish();
	}
}
