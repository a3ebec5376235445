/*
 * Dialog button handler that cancels the dialog held in the list fragment's dialog field, not the
 * dialog passed to onClick.
 */
package com.jaltero.samba;

import android.content.DialogInterface;

final class SambaCancelListener implements DialogInterface.OnClickListener {
	SambaCancelListener(SambaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		fragment.dialog.cancel();
	}

	final SambaServerListFragment fragment;
}
