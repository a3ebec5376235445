/*
 * Builds an FTP server entry from the add/edit dialog's text fields when its button is clicked,
 * saves it through the shared ServerStore, and then asks the fragment to redraw its list. Every
 * field is trimmed. A blank host stops the save with no message, while a blank port falls back to
 * 21. When the add flag is set, the existing entry is deleted before the new one is added, so an
 * edit replaces the old record instead of leaving both.
 */
package com.jaltero.autonetwork;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jaltero.ftp.FtpServerInfo;
import com.jaltero.goodplayer.ServerStore;

final class AddFtpServerDialogListener implements DialogInterface.OnClickListener
{
  AddFtpServerDialogListener(final AllSharedServerListFragment fragment,
                             final EditText hostInput,
                             final EditText userInput,
                             final EditText passwordInput,
                             final EditText aliasInput,
                             final EditText portInput,
                             final CheckBox modeCheck,
                             final boolean add,
                             final FtpServerInfo existingServer)
  {
    this.fragment = fragment;
    this.hostInput = hostInput;
    this.userInput = userInput;
    this.passwordInput = passwordInput;
    this.aliasInput = aliasInput;
    this.portInput = portInput;
    this.modeCheck = modeCheck;
    this.add = add;
    this.existingServer = existingServer;
  }

	/**
	 * Reads all inputs first and checks the host afterwards, so nothing reaches the store unless
	 * the host holds text.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		if (this.hostInput.getText() == null) {
            return;
        }
		String host = null;
		if (this.hostInput.getText() != null) {
			host = this.hostInput.getText().toString().trim();
        }
		String user = null;
		if (userInput.getText() != null) {
			user = userInput.getText().toString().trim();
        }
		String password = null;
		if (passwordInput.getText() != null) {
			password = passwordInput.getText().toString().trim();
        }
		String alias = null;
		if (aliasInput.getText() != null) {
			alias = aliasInput.getText().toString().trim();
        }
		// Example: a port field left empty or holding only spaces gives "21", and " 2121 " gives
		// "2121". The port is kept as a string and never parsed here.
		String port = "21";
		if ((portInput.getText() != null) && (portInput.getText().toString().trim().length() > 0)) {
            port = portInput.getText().toString().trim();
        }
		// host is non-null here because null host text already returned above. A host that is
		// blank after trimming aborts silently.
		if (host.length() == 0) {
            return;
        }
		FtpServerInfo serverInfo = new FtpServerInfo();
		serverInfo.setHost(host);
		serverInfo.setUser(user);
		serverInfo.setPassword(password);
		serverInfo.setAlias(alias);
		serverInfo.setPort(port);
		// The checkbox maps to mode 1 when checked and 0 otherwise.
		serverInfo.setMode(this.modeCheck.isChecked() ? 1 : 0);
		// Deleting first and then adding lets the edited values take the old entry's place. With
		// the flag off the entry is only added.
		if (this.add) {
            ServerStore.getInstance(this.fragment.getActivity())
                       .deleteFtpServer(this.existingServer);
        }
		ServerStore.getInstance(this.fragment.getActivity())
                   .addFtpServer(serverInfo);
		this.fragment.refreshListView();
	}

	final AllSharedServerListFragment fragment;
	private final EditText hostInput;
	private final EditText userInput;
	private final EditText passwordInput;
	private final EditText aliasInput;
	private final EditText portInput;
	private final CheckBox modeCheck;
	private final boolean add;
	private final FtpServerInfo existingServer;
}
