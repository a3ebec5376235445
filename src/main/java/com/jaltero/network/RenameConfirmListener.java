/*
 * Trims the name typed in the dialog and turns it into a path under the app's internal files
 * directory with NetworkUtils.buildFilePath. It stores that path in actionCallback.targetPath,
 * which ExportPlaylistTask then writes to, and runs the given callback.
 */
package com.jaltero.network;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.util.NetworkUtils;

final class RenameConfirmListener implements DialogInterface.OnClickListener {

	private final EditText input;
	private final CallbackTask callback;
	final SharedServerFileListFragment.SelectionActionCallback actionCallback;

	RenameConfirmListener(SharedServerFileListFragment.SelectionActionCallback _actionCallback,
			EditText editText, CallbackTask callback) {
		actionCallback = _actionCallback;
		input = editText;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (input.getText() != null) {
			if (input.getText().toString().trim().length() > 0) {
				// Blank or null input leaves targetPath as it was, so any earlier name is used
				// again.
				actionCallback.targetPath = input.getText().toString().trim();
				actionCallback.targetPath = NetworkUtils.buildFilePath(GoodPlayerApplication.getAppContext()
						.getFilesDir().getAbsolutePath(), actionCallback.targetPath);
			}
		}
		// The callback runs once a name was given: a blank first one exports nothing.
		if (callback != null && actionCallback.targetPath != null)
			callback.run();
	}
}
