/*
 * Writes the checked files as a playlist to the path held in owner.title, registers that path in
 * ServerStore and ends the action mode. Two lines per file are built up in the owner's shared
 * StringBuilder before the single write.
 */
package com.jaltero.localfolder;

import android.util.SparseBooleanArray;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.util.CommonUtils;

import java.io.File;

final class ExportPlaylistTask extends CallbackTask {

	final LocalFileListFragment.ActionModeCallback owner;

	private final SparseBooleanArray checkedItems;

	ExportPlaylistTask(LocalFileListFragment.ActionModeCallback owner, SparseBooleanArray checkedItems) {
		super();
		this.owner = owner;
		this.checkedItems = checkedItems;
	}

	@Override
	public final void execute(Object obj) {
		// The builder belongs to the owner and is reused, so it is emptied first; otherwise text
		// from an earlier export would be written again.
		owner.builder.setLength(0);

		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.valueAt(i)) {
				File file = owner.fragment.adapter.getItem(checkedItems.keyAt(i));

				owner.builder.append("#EXTINF:0,");
				owner.builder.append(file.getName() + "\n");
				owner.builder.append("file://" + file.getAbsoluteFile() + "\n");
			}
		}

		CommonUtils.writeToFile(owner.title, owner.builder.toString());
		// Kept in the store, so the playlists screen lists it.
		ServerStore.getInstance(owner.fragment.getActivity()).addPlaylist(owner.title);
		owner.fragment.actionMode.finish();
	}
}
