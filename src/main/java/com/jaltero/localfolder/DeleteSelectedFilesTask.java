/*
 * Deletes the files checked in the owner's list selection, then refreshes the list and closes the
 * action mode. Each checked position is turned into its File through the fragment's adapter, so
 * the positions must still match the adapter's contents when execute runs.
 */
package com.jaltero.localfolder;

import android.util.SparseBooleanArray;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.util.AppLog;

import java.io.File;

final class DeleteSelectedFilesTask extends CallbackTask {

	final LocalFileListFragment.ActionModeCallback owner;

	private final SparseBooleanArray checkedItems;

	DeleteSelectedFilesTask(
			LocalFileListFragment.ActionModeCallback owner,
			SparseBooleanArray checkedItems) {
		super();
		this.owner = owner;
		this.checkedItems = checkedItems;
	}

	@Override
	public final void execute(Object obj) {
		for (int i = 0; i < checkedItems.size(); i++) {
			// A SparseBooleanArray can keep unchecked positions with the value false, so only
			// entries whose value is true are deleted.
			if (checkedItems.valueAt(i)) {
				File file = owner.fragment.adapter.getItem(checkedItems.keyAt(i));
				AppLog.debug("LocalFileListFragment", "should delete:" + file.getName());
				file.delete();
			}
		}

		owner.fragment.refreshListView();
		owner.fragment.actionMode.finish();
	}
}
