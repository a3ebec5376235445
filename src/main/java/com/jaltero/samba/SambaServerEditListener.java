/*
 * Dialog button handler that applies credentials typed for a listed server. When the name field
 * has text, it stores the trimmed user and password on the server, saves the server through
 * ServerStore and opens the browser with those credentials. When the name field has no text, it
 * opens the file list for the host with no credentials instead.
 */
package com.jaltero.samba;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.R;

final class SambaServerEditListener implements DialogInterface.OnClickListener {
	SambaServerEditListener(SambaServerListFragment fragment, EditText nameEditText, ServerInfo server, EditText passwordEditText) {
		this.fragment = fragment;
		this.nameEditText = nameEditText;
		this.server = server;
		this.passwordEditText = passwordEditText;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String userName = null;
		String password = null;

		// The password is read only inside this branch; if its field has no text, null is set and
		// saved as the password.
		if (nameEditText.getText() != null) {
			userName = nameEditText.getText().toString().trim();

			if (passwordEditText.getText() != null)
				password = passwordEditText.getText().toString().trim();

			server.setUser(userName);
			server.setPassword(password);

			// The server is stored with the new credentials before the browser is opened with the
			// same values.
			ServerStore.getInstance(fragment.getActivity()).saveServer(server);
			fragment.openSambaBrowser(server.getHost(), userName, password);
		} else {
			// Fallback path: the file list replaces the placeholder content and the previous
			// screen stays on the back stack.
			SambaFileListFragment fileList = SambaFileListFragment.newInstance(server.getHost());
			FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_placeholder, fileList);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	final SambaServerListFragment fragment;
	private final EditText nameEditText;
	private final ServerInfo server;
	private final EditText passwordEditText;
}
