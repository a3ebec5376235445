/*
 * Dialog button handler that turns the add/edit server form into a stored Samba server entry. It
 * reads and trims five fields. Only when the address is non-empty does it build a new
 * SambaServerInfo, remove the given entry if replaceExisting is set, add the new entry through
 * ServerStore and refresh the fragment's list. The entry passed in is never modified in place; an
 * edit is a removal followed by an add.
 */
package com.jaltero.samba;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltero.goodplayer.ServerStore;

final class SambaServerSaveListener implements DialogInterface.OnClickListener {
	SambaServerSaveListener(SambaServerListFragment fragment, EditText addressEditText, EditText userEditText, EditText passwordEditText,
			EditText aliasEditText, EditText workgroupEditText, boolean replaceExisting, SambaServerInfo server) {
		this.fragment = fragment;
		this.addressEditText = addressEditText;
		this.userEditText = userEditText;
		this.passwordEditText = passwordEditText;
		this.aliasEditText = aliasEditText;
		this.workgroupEditText = workgroupEditText;
		this.replaceExisting = replaceExisting;
		this.existingServer = server;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		String address = null;
		String user = null;
		String password = null;
		String alias = null;
		String workgroup = null;

		// Without an address field value nothing is read or saved.
		if (addressEditText.getText() == null)
			return;

		if (addressEditText.getText() != null)
			address = addressEditText.getText().toString().trim();

		// Any field without text stays null and is passed to its setter as null.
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
			// A fresh object is built from the form, so existingServer itself keeps its old
			// values.
			SambaServerInfo serverInfo = new SambaServerInfo();
			serverInfo.setAddress(address);
			serverInfo.setUserName(user);
			serverInfo.setPassword(password);
			serverInfo.setAlias(alias);
			serverInfo.setWorkgroup(workgroup);
			// With replaceExisting false, existingServer is not used and the form only adds an
			// entry.
			if (replaceExisting)
				ServerStore.getInstance(fragment.getActivity()).removeSambaServer(existingServer);
			ServerStore.getInstance(fragment.getActivity()).addSambaServer(serverInfo);
			// The list is refreshed only after an add; an empty address leaves both the store and
			// the list untouched.
			fragment.refreshListView();
		}
	}

	final SambaServerListFragment fragment;
	private final EditText addressEditText;
	private final EditText userEditText;
	private final EditText passwordEditText;
	private final EditText aliasEditText;
	private final EditText workgroupEditText;
	/**
	 * When true, onClick removes existingServer from the store before adding the newly built
	 * entry.
	 */
	private final boolean replaceExisting;
	private final SambaServerInfo existingServer;
}
