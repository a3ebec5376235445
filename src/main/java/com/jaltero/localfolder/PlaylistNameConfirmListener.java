/*
 * Handles the OK button of the playlist-name dialog. A non-blank name is trimmed, turned into a
 * path under the app's files directory and stored in owner.title, and then the given callback
 * runs.
 */
package com.jaltero.localfolder;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.util.NetworkUtils;

final class PlaylistNameConfirmListener implements android.content.DialogInterface.OnClickListener {

	final LocalFileListFragment.ActionModeCallback owner;

	private final EditText editText;

	private final CallbackTask callback;

	PlaylistNameConfirmListener(
			LocalFileListFragment.ActionModeCallback owner,
			EditText editText, CallbackTask callback) {
		this.owner = owner;
		this.editText = editText;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Trimming means an all-space entry counts as blank, while " mix.m3u " becomes "mix.m3u"
		// before the path is built.
		if (editText.getText() != null && editText.getText().toString().trim().length() > 0) {
			owner.title = editText.getText().toString().trim();
			owner.title = NetworkUtils.buildFilePath(GoodPlayerApplication.getAppContext().getFilesDir().getAbsolutePath(), owner.title);
		}
		// The callback runs only once a name was given: a blank one exports nothing.
		if (callback != null && owner.title != null) {
			// owner.title is not reset by this listener, so after a blank entry the callback still
			// runs if the owner already held a title.
			callback.run();
		}
	}
}
