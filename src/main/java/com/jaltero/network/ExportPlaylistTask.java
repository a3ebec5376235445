/*
 * Writes the checked rows as an extended M3U playlist to actionCallback.targetPath, registers that
 * path as a playlist in ServerStore, and then ends the selection mode. The text is built in the
 * callback's shared playlistBuffer. The buffer is cleared first so that entries from a previous
 * export are not written again.
 */
package com.jaltero.network;

import android.util.SparseBooleanArray;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.util.CommonUtils;

final class ExportPlaylistTask extends CallbackTask {

	final SharedServerFileListFragment.SelectionActionCallback actionCallback;

	private final SparseBooleanArray selected;

	ExportPlaylistTask(SharedServerFileListFragment.SelectionActionCallback _actionCallback,
			SparseBooleanArray selected) {
		actionCallback = _actionCallback;
		this.selected = selected;
	}

	@Override
	public final void execute(Object obj) {
		actionCallback.playlistBuffer.setLength(0);
		for (int i = 0; i < selected.size(); i++) {
			if (selected.valueAt(i)) {
				int position = selected.keyAt(i);
				MediaObject currentItem = actionCallback.fragment.adapter.getItem(position);
				actionCallback.playlistBuffer.append("#EXTINF:0,");
				actionCallback.playlistBuffer.append(currentItem.getTitle() + "\n");
				actionCallback.playlistBuffer.append(currentItem.getUrl() + "\n");
			}
		}
		CommonUtils.writeToFile(actionCallback.targetPath,
				actionCallback.playlistBuffer.toString());
		// Kept in the store, so the playlists screen lists it.
		ServerStore.getInstance(actionCallback.fragment.getActivity()).addPlaylist(actionCallback.targetPath);
		actionCallback.fragment.actionMode.finish();
	}
}
