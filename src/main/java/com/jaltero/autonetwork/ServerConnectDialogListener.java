/*
 * Applies the credentials typed into the connect dialog to a chosen server and opens it. When the
 * user field has text, the trimmed user and password are written onto the ServerInfo and saved
 * through ServerStore. Samba servers are then browsed via browseSambaFolder and FTP servers via
 * openFtpServer. When the user field's text is null, no credentials are saved; instead a file list
 * fragment for the host replaces the placeholder and joins the back stack.
 */
package com.jaltero.autonetwork;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;

import com.jaltero.ftp.FtpFileListFragment;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.SharedServerFileListFragment;
import com.jaltero.samba.SambaFileListFragment;

final class ServerConnectDialogListener implements DialogInterface.OnClickListener {
	ServerConnectDialogListener(final AllSharedServerListFragment fragment,
                                final EditText userInput,
                                final ServerInfo server,
                                final EditText passwordInput) {
		this.fragment = fragment;
		this.userInput = userInput;
		this.server = server;
		this.passwordInput = passwordInput;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// An empty but non-null user field still takes this branch, so a blank user name is saved.
		if (this.userInput.getText() != null) {
			String user = this.userInput.getText().toString().trim();
			String password = null;
			if (passwordInput.getText() != null) {
				password = passwordInput.getText().toString().trim();
            }
			this.server.setUser(user);
			this.server.setPassword(password);
			// The server object is changed and saved before either open call, so the stored entry
			// carries the new credentials.
			ServerStore.getInstance(this.fragment.getActivity()).saveServer(this.server);
			if (this.server.getType() == ServerType.SAMBA_SERVER) {
				AllSharedServerListFragment.browseSambaFolder(this.fragment,
                        server.getHost(),
                        user,
                        password);
			}
			if (this.server.getType() == ServerType.FTP_SERVER) {
				this.fragment.openFtpServer(this.server.getHost(), this.server.getPath(), user, password);
            }
			return;
		} else {
			SharedServerFileListFragment fileList = null;
			if (server.getType() == ServerType.SAMBA_SERVER) {
                fileList = SambaFileListFragment.newInstance(server.getHost());
            }
			if (server.getType() == ServerType.FTP_SERVER) {
                // FTP browsing starts at the root path "/".
                fileList = FtpFileListFragment.newInstance(server.getHost(), "/");
            }
			FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager()
                                                                                       .beginTransaction();
			transaction.replace(R.id.fragment_placeholder, fileList);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	final AllSharedServerListFragment fragment;
	private final EditText userInput;
	private final ServerInfo server;
	private final EditText passwordInput;
}
