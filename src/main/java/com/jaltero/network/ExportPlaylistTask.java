package com.jaltero.network;

import android.util.SparseBooleanArray;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.util.CommonUtils;

final class ExportPlaylistTask extends CallbackTask {

	final SharedServerFileListFragment.ActionCallback2 renameState;

	private final SparseBooleanArray selected;

	ExportPlaylistTask(SharedServerFileListFragment.ActionCallback2 _renameState,
			SparseBooleanArray selected) {
		renameState = _renameState;
		this.selected = selected;
	}

	@Override
	public final void execute(Object obj) {
		// The shared buffer is cleared first, so repeated exports don't accumulate entries.
		renameState.playlistBuffer.setLength(0);
		// Keys are adapter positions; only entries whose value is true are exported.
		for (int i = 0; i < selected.size(); i++) {
			if (selected.valueAt(i)) {
				int position = selected.keyAt(i);
				MediaObject currentItem = renameState.fragment.adapter.getItem(position);
				renameState.playlistBuffer.append("#EXTINF:0,");
				renameState.playlistBuffer.append(currentItem.getTitle() + "\n");
				renameState.playlistBuffer.append(currentItem.getUrl() + "\n");
			}
		}
		// The file is written even when nothing is selected; the content is then an empty string.
		CommonUtils.writeToFile(renameState.targetPath, renameState.playlistBuffer.toString());
		// Kept in the store, so the playlists screen lists it.
		ServerStore.getInstance(renameState.fragment.getActivity()).addPlaylist(renameState.targetPath);
		renameState.fragment.actionMode.finish();
	}
}
