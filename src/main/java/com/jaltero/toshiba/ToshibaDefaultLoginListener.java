/*
 * Dialog button handler that opens the chosen server's share with the fixed user "admin" and an
 * empty password, through the fragment's static openSambaFolderFor helper.
 */
package com.jaltero.toshiba;

import android.content.DialogInterface;

import com.jaltero.autonetwork.ServerInfo;

final class ToshibaDefaultLoginListener implements DialogInterface.OnClickListener {
	ToshibaDefaultLoginListener(ToshibaServerListFragment fragment, ServerInfo server) {
		this.fragment = fragment;
		this.server = server;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		// The fragment is passed explicitly because the helper is static.
		ToshibaServerListFragment.openSambaFolderFor(fragment, server.getHost(), "admin", "");
	}

	final ToshibaServerListFragment fragment;
	private final ServerInfo server;
}
