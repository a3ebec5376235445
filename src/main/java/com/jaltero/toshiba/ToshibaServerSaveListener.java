/*
 * Turns the server form into a stored Samba entry for the Toshiba list. When the trimmed address
 * is non-empty, the trimmed fields fill a new SambaServerInfo. The entry given at construction is
 * then removed from ServerStore, the new one is added and the fragment's list is refreshed. Every
 * successful save therefore replaces sambaServer and never edits it in place.
 */
package com.jaltero.toshiba;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.samba.SambaServerInfo;

final class ToshibaServerSaveListener implements DialogInterface.OnClickListener {
	ToshibaServerSaveListener(ToshibaServerListFragment fragment, EditText addressEditText, EditText userEditText, EditText passwordEditText,
			EditText aliasEditText, EditText workgroupEditText, SambaServerInfo server) {
		this.fragment = fragment;
		this.addressEditText = addressEditText;
		this.userEditText = userEditText;
		this.passwordEditText = passwordEditText;
		this.aliasEditText = aliasEditText;
		this.workgroupEditText = workgroupEditText;
		// Fixed to true, so every save with a non-empty address removes sambaServer before adding
		// the new entry.
		alwaysReplace = true;
		this.sambaServer = server;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		String address = null;
		String user = null;
		String password = null;
		String alias = null;
		String workgroup = null;

		// With no address text, nothing is read or saved.
		if (addressEditText.getText() == null)
			return;

		if (addressEditText.getText() != null)
			address = addressEditText.getText().toString().trim();

		// A field without text stays null and reaches its setter as null.
		if (userEditText.getText() != null)
			user = userEditText.getText().toString().trim();

		if (passwordEditText.getText() != null)
			password = passwordEditText.getText().toString().trim();

		if (aliasEditText.getText() != null)
			alias = aliasEditText.getText().toString().trim();

		if (workgroupEditText.getText() != null)
			workgroup = workgroupEditText.getText().toString().trim();

		// An address that is empty after trimming saves nothing; the other fields may be empty.
		if (address.length() != 0) {
			// A fresh object is built, so sambaServer keeps its old values while it is being
			// removed.
			SambaServerInfo serverInfo = new SambaServerInfo();
			serverInfo.setAddress(address);
			serverInfo.setUserName(user);
			serverInfo.setPassword(password);
			serverInfo.setAlias(alias);
			serverInfo.setWorkgroup(workgroup);
			if (alwaysReplace)
				ServerStore.getInstance(fragment.getActivity()).removeSambaServer(sambaServer);
			ServerStore.getInstance(fragment.getActivity()).addSambaServer(serverInfo);
			// The list is refreshed only after an add; an empty address leaves the store and the
			// list untouched.
			fragment.refreshListView();
		}
	}

	final ToshibaServerListFragment fragment;
	private final EditText addressEditText;
	private final EditText userEditText;
	private final EditText passwordEditText;
	private final EditText aliasEditText;
	private final EditText workgroupEditText;
	private final boolean alwaysReplace;
	private final SambaServerInfo sambaServer;
}
