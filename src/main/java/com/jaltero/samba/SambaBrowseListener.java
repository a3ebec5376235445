/*
 * Dialog button handler that opens the SMB file list for a chosen server: on click it builds a
 * file-list fragment for the server's host and swaps it into the activity's placeholder container.
 */
package com.jaltero.samba;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.goodplayerpro.R;

final class SambaBrowseListener implements DialogInterface.OnClickListener {
	SambaBrowseListener(SambaServerListFragment fragment, ServerInfo server) {
		this.fragment = fragment;
		this.server = server;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SambaFileListFragment fileList = SambaFileListFragment.newInstance(server.getHost());
		FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_placeholder, fileList);
		// The back stack entry lets the back button return to the screen that was replaced.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	final SambaServerListFragment fragment;
	private final ServerInfo server;
}
