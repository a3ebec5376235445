/*
 * Dialog button handler that cancels the dialog stored in the Toshiba list fragment's dialog
 * field, rather than the dialog passed to onClick.
 */
package com.jaltero.toshiba;

import android.content.DialogInterface;

final class ToshibaCancelListener implements DialogInterface.OnClickListener {
	ToshibaCancelListener(ToshibaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		fragment.dialog.cancel();
	}

	final ToshibaServerListFragment fragment;
}
