/*
 * Forwards any click on the view it is attached to straight to the fragment's showAddServerDialog.
 */
package com.jaltero.autonetwork;

import android.view.View;

final class ServerActionClickListener implements View.OnClickListener {
	ServerActionClickListener(final AllSharedServerListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		this.fragment.showAddServerDialog();
	}

	final AllSharedServerListFragment fragment;
}
