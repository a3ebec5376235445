/*
 * Resets the fragment's state when a dialog is cancelled, for example by the back key or a touch
 * outside it.
 */
package com.jaltero.network;

import android.content.DialogInterface;

final class FragmentCancelListener implements DialogInterface.OnCancelListener {

	final SharedServerFileListFragment fragment;

	FragmentCancelListener(SharedServerFileListFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		fragment.resetState();
	}
}
