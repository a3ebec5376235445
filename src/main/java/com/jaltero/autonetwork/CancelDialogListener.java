/*
 * When clicked, cancels the dialog held in the fragment's dialog field, not the DialogInterface
 * passed to onClick.
 */
package com.jaltero.autonetwork;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	CancelDialogListener(final AllSharedServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.dialog.cancel();
	}

	final AllSharedServerListFragment fragment;
}
