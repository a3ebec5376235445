package com.jaltero.autonetwork;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.network.WebDavConfig;
import com.jaltero.util.CommonUtils;

import java.net.URI;

/**
 * Confirm handler for the URL server dialog: builds a WebDavConfig from the inputs, stores it,
 * then reloads the list.
 */
final class AddUrlServerDialogListener implements DialogInterface.OnClickListener {
	AddUrlServerDialogListener(final AllSharedServerListFragment fragment,
                               final EditText urlInput,
                               final EditText userInput,
                               final EditText passwordInput,
                               final EditText pathInput,
                               final boolean removeOld,
                               final WebDavConfig oldServer) {
		this.fragment = fragment;
		this.urlInput = urlInput;
		this.userInput = userInput;
		this.passwordInput = passwordInput;
		this.pathInput = pathInput;
		this.removeOld = removeOld;
		this.oldServer = oldServer;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		if ((this.urlInput.getText() == null) || (userInput.getText() == null) || (passwordInput.getText() == null)) {
            return;
        }
		String str1 = this.urlInput.getText().toString().trim();
		String str2 = userInput.getText().toString().trim();
		String str3 = passwordInput.getText().toString().trim();
		String str4 = this.pathInput.getText().toString().trim();
		// User and password are mandatory. If the URL, user or password is empty after trimming,
		// the dialog closes with no message.
		if ((str1.length() == 0) || (str2.length() == 0) || (str3.length() == 0)) {
            return;
        }
		String str5 = str1;
		// Prepend the default scheme when the input has none
		if (!CommonUtils.hasScheme(str1))
			str5 = new StringBuilder(String.valueOf(CommonUtils.defaultScheme)).append("://")
                                                                   .append(str1)
                                                                   .toString();
		// Rewrite a matching scheme prefix to its canonical spelling
		if (CommonUtils.startsWithDefaultScheme(str5))
			str5 = new StringBuilder(String.valueOf(CommonUtils.defaultScheme)).append(str5.substring(CommonUtils.defaultScheme.length()))
                                                                   .toString();
		// This check runs after the default-scheme steps, so it sees the string with the default
		// prefix already added.
		if (CommonUtils.startsWithAlternateScheme(str5)) {
            str5 = new StringBuilder(String.valueOf(CommonUtils.alternateScheme)).append(str5.substring(CommonUtils.alternateScheme.length()))
                                                                   .toString();
        }
		// URI.create only validates here and the parsed result is discarded. A malformed string
		// aborts with a toast and stores nothing.
		try {
			URI.create(str5);
		} catch (Exception localException) {
			localException.printStackTrace();
			Toast.makeText(this.fragment.getActivity(), "URL input error, please input again", Toast.LENGTH_SHORT)
                 .show();
			return;
		}
		WebDavConfig localWebDavConfig = new WebDavConfig();
		localWebDavConfig.setUrl(str5);
		localWebDavConfig.setUser(str2);
		localWebDavConfig.setPassword(str3);
		localWebDavConfig.setDisplayName(str4);
		// When editing, the old entry is removed before the new one is added, so an edit replaces
		// it instead of leaving two.
		if (this.removeOld) {
            ServerStore.getInstance(this.fragment.getActivity())
                    .removeWebDavServer(this.oldServer);
        }
		ServerStore.getInstance(this.fragment.getActivity())
                    .addWebDavServer(localWebDavConfig);
		// Reload so the list shows the stored change.
		this.fragment.refreshListView();
	}

	final AllSharedServerListFragment fragment;
	private final EditText urlInput;
	private final EditText userInput;
	private final EditText passwordInput;
	private final EditText pathInput;
	private final boolean removeOld;
	private final WebDavConfig oldServer;
}
