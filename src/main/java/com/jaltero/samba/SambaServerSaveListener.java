package com.jaltero.samba;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.ServerStore;

/**
 * Dialog button handler that stores a manually entered Samba server built from the five text
 * fields.
 */
final class SambaServerSaveListener implements DialogInterface.OnClickListener {
	SambaServerSaveListener(SambaServerListFragment fragment, EditText nameEditText, EditText hostEditText, EditText userEditText, EditText passwordEditText,
			EditText shareEditText, boolean replaceExisting, SambaServerInfo server) {
		this.fragment = fragment;
		this.nameEditText = nameEditText;
		this.hostEditText = hostEditText;
		this.userEditText = userEditText;
		this.passwordEditText = passwordEditText;
		this.shareEditText = shareEditText;
		this.replaceExisting = replaceExisting;
		this.existingServer = server;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		String name = null;
		String host = null;
		String user = null;
		String password = null;
		String share = null;

		// Without a name field value nothing is read or saved.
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
			// Removing before adding keeps an edit from leaving both the old and new entry in the
			// store.
			if (replaceExisting)
				ServerStore.getInstance(fragment.getActivity()).removeSambaServer(existingServer);
			ServerStore.getInstance(fragment.getActivity()).addSambaServer(serverInfo);
			// Reload the list so it shows the store after the change.
			fragment.refreshListView();
		}
	}

	final SambaServerListFragment fragment;
	private final EditText nameEditText;
	private final EditText hostEditText;
	private final EditText userEditText;
	private final EditText passwordEditText;
	private final EditText shareEditText;
	private final boolean replaceExisting;
	private final SambaServerInfo existingServer;
}
