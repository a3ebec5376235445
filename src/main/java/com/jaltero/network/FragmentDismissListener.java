/*
 * On any dismissal of the dialog, resets the fragment's state and then calls its
 * onFragmentDismissed hook, in that order.
 */
package com.jaltero.network;

import android.content.DialogInterface;

final class FragmentDismissListener implements DialogInterface.OnDismissListener {

	final SharedServerFileListFragment fragment;

	FragmentDismissListener(SharedServerFileListFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		fragment.resetState();
		fragment.onFragmentDismissed();
	}
}
