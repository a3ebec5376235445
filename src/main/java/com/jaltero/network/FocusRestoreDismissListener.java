/*
 * When the dialog is dismissed, focus moves from the fragment's urlInput to addView, so the URL
 * field does not keep focus.
 */
package com.jaltero.network;

import android.content.DialogInterface;

final class FocusRestoreDismissListener implements DialogInterface.OnDismissListener {

	final DirectStreamingListFragment fragment;

	FocusRestoreDismissListener(DirectStreamingListFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		fragment.urlInput.clearFocus();
		fragment.addView.requestFocus();
	}
}
