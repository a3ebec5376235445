package com.jaltero.network;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.ParamRunnable;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.util.NetworkUtils;

final class RenameConfirmListener implements DialogInterface.OnClickListener {

	private final EditText input;
	private final ParamRunnable callback;
	final SharedServerFileListFragment.ActionCallback2 renameState;

	RenameConfirmListener(SharedServerFileListFragment.ActionCallback2 _renameState,
			EditText editText, ParamRunnable callback) {
		renameState = _renameState;
		input = editText;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (input.getText() != null) {
			// Blank input leaves targetPath at its previous value.
			if (input.getText().toString().trim().length() > 0) {
				renameState.targetPath = input.getText().toString().trim();
				// The typed name is resolved against the app's files directory.
				renameState.targetPath = NetworkUtils.resolvePath(GoodPlayerApplication.getAppContext()
						.getFilesDir().getAbsolutePath(), renameState.targetPath);
			}
		}
		// The callback runs whether or not the input was accepted.
		if (callback != null)
			callback.run();
	}
}
