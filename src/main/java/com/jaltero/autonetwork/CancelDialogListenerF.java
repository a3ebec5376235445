package com.jaltero.autonetwork;

import android.content.DialogInterface;

/**
 * Cancels the fragment's open dialog for any button index.
 */
final class CancelDialogListenerF implements DialogInterface.OnClickListener {
	CancelDialogListenerF(final AllSharedServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.fragment.dialog.cancel();
	}

	final AllSharedServerListFragment fragment;
}
