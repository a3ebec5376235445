/*
 * A button press cancels the fragment's open dialog, so fragment.dialog must already be set when
 * the click arrives.
 */
package com.jaltero.network;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final DirectStreamingListFragment fragment;

	CancelDialogListener(DirectStreamingListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.dialog.cancel();
	}
}
