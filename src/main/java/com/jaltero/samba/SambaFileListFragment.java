/*
 * Shows one Samba folder per fragment. It lists the folder through LibSamba, obeying the
 * "playable_files_only" preference, and skips the listing while the download manager's first task
 * is blocking. Tapping a folder pushes a new instance of this fragment onto the back stack, and
 * deletes also go through LibSamba.
 */
package com.jaltero.samba;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.jaltero.util.CommonUtils;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.MediaObject;
import com.jaltero.network.SharedServerFileListFragment;
import com.jaltero.network.download.DownloadManager;

import java.util.ArrayList;

public class SambaFileListFragment extends SharedServerFileListFragment {

	public static SambaFileListFragment newInstance(String dir) {
		SambaFileListFragment f = new SambaFileListFragment();
		Bundle args = new Bundle();
		if (!dir.startsWith("smb://"))
			dir = "smb://" + dir;
		args.putString(containerIdKey, dir);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	protected final int destroyObject(MediaObject item) {
		LibSamba lib = LibSamba.getInstance();
		// Folders go through deleteDir, which adds the trailing slash, so they are removed with
		// their contents; the result is 0, or −1 on failure.
		return item.isContainer() ? lib.deleteDir(item.getUrl()) : lib.deleteFile(item.getUrl());
	}
	
	@Override
	public final String getPlaylistName(MediaObject root) {
		// The root "/" gets a fixed name, and any other folder gets its title run through
		// toFileName between "Samba" and "Playlist.m3u".
		return root.getTitle().equals("/") ? "SambaPlaylist.m3u" : "Samba" + CommonUtils.toFileName(root.getTitle()) + "Playlist.m3u";
	}
	
	@Override
	public final void browseDirectory(String path,
			ArrayList<MediaObject> folders, ArrayList<MediaObject> files) {
		// While blocked, the lists are left as they are and only the message is shown.
		if (DownloadManager.getInstance().isFirstTaskBlocking()) {
			showMessage(getActivity().getResources().getString (R.string.smb_error_on_downloading));
		} else {
			// When the preference has never been set, only playable files are listed.
			boolean playableOnly = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("playable_files_only", true);
			
			int ret;
			if (playableOnly)
				ret = LibSamba.getInstance().getPlayableContentList(path, folders, files);
			else
				ret = LibSamba.getInstance().getContentList(path, folders, files);

			// −1 comes from a folder LibSamba can't read, or from null lists when only playable
			// files are wanted.
			if (ret < 0)
				showMessage("Can't connect this SMB server");
		}
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		MediaObject item = (MediaObject) getListAdapter().getItem(position);

		// Items carrying INVALIDATE_ID ignore taps.
		if (item.getId().equals(MediaObject.INVALIDATE_ID)) {
			//Do nothing.
		} else if (item.isContainer() && actionMode == null) {
			SambaFileListFragment newFragment = SambaFileListFragment.newInstance(item.getId());
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_placeholder, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			// Files, and folders while an action mode is active, are handled by the superclass.
			super.onListItemClick(listView, view, position, id);
		}
	}
}
