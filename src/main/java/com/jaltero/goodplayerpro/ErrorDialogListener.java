package com.jaltero.goodplayerpro;

import android.content.DialogInterface;

final class ErrorDialogListener implements DialogInterface.OnClickListener {
	final HustPlayerActivity activity;

	ErrorDialogListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The media can't be played, so the player closes.
		dialog.dismiss();
		activity.finish();
	}
}
