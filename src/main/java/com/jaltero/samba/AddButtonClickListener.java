/*
 * Opens the fragment's server dialog with empty fields so a new saved SMB server can be added.
 */
package com.jaltero.samba;

import android.view.View;

final class AddButtonClickListener implements View.OnClickListener {

	final SambaServerListFragment fragment;

	AddButtonClickListener(SambaServerListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		this.fragment.showSambaServerDialog(null, false);
	}
}
