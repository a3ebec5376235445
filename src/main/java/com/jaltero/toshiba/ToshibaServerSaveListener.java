package com.jaltero.toshiba;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.samba.SambaServerInfo;

/**
 * Dialog button handler that stores a Samba server entered in the Toshiba list.
 */
final class ToshibaServerSaveListener implements DialogInterface.OnClickListener {
	ToshibaServerSaveListener(ToshibaServerListFragment fragment, EditText nameEditText, EditText hostEditText, EditText userEditText,
			EditText passwordEditText, EditText shareEditText, SambaServerInfo server) {
		this.fragment = fragment;
		this.nameEditText = nameEditText;
		this.hostEditText = hostEditText;
		this.userEditText = userEditText;
		this.passwordEditText = passwordEditText;
		this.shareEditText = shareEditText;
		// Always true, so the given server is always removed before the new one is added; this
		// dialog only edits.
		alwaysReplace = true;
		this.sambaServer = server;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		String name = null;
		String host = null;
		String user = null;
		String password = null;
		String share = null;

		if (nameEditText.getText() == null)
			return;

		if (nameEditText.getText() != null)
			name = nameEditText.getText().toString().trim();

		if (hostEditText.getText() != null)
			host = hostEditText.getText().toString().trim();

		if (userEditText.getText() != null)
			user = userEditText.getText().toString().trim();

		if (passwordEditText.getText() != null)
			password = passwordEditText.getText().toString().trim();

		if (shareEditText.getText() != null)
			share = shareEditText.getText().toString().trim();

		// A name that is empty after trimming saves nothing; the other fields may be empty.
		if (name.length() != 0) {
			SambaServerInfo serverInfo = new SambaServerInfo();
			serverInfo.setName(name);
			serverInfo.setHost(host);
			serverInfo.setUser(user);
			serverInfo.setPassword(password);
			serverInfo.setShare(share);
			if (alwaysReplace)
				ServerStore.getInstance(fragment.getActivity()).removeSambaServer(sambaServer);
			ServerStore.getInstance(fragment.getActivity()).addSambaServer(serverInfo);
			// Reload the list so it shows the store after the change.
			fragment.refreshListView();
		}
	}

	final ToshibaServerListFragment fragment;
	private final EditText nameEditText;
	private final EditText hostEditText;
	private final EditText userEditText;
	private final EditText passwordEditText;
	private final EditText shareEditText;
	private final boolean alwaysReplace;
	private final SambaServerInfo sambaServer;
}
