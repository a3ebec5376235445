/*
 * Validates and saves a WebDAV server entered as a URL, user, password and display name when the
 * dialog button is clicked. URL, user and password must all be non-empty after trimming, but the
 * display name may be blank. The URL gets a scheme when it has none and has its scheme prefix
 * rewritten. It must then parse as a java.net.URI, or a short toast asks for new input and nothing
 * is stored. A valid entry is written through ServerStore, replacing the old one when the remove
 * flag is set, and the list is refreshed.
 */
package com.jaltero.autonetwork;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.network.WebDavConfig;
import com.jaltero.util.CommonUtils;

import java.net.URI;

final class AddUrlServerDialogListener implements DialogInterface.OnClickListener {
	AddUrlServerDialogListener(final AllSharedServerListFragment fragment,
                               final EditText urlInput,
                               final EditText userInput,
                               final EditText passwordInput,
                               final EditText aliasInput,
                               final boolean removeOld,
                               final WebDavConfig oldServer) {
		this.fragment = fragment;
		this.urlInput = urlInput;
		this.userInput = userInput;
		this.passwordInput = passwordInput;
		this.aliasInput = aliasInput;
		this.removeOld = removeOld;
		this.oldServer = oldServer;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// If any of the three required fields has null text, the click ends silently.
		if ((this.urlInput.getText() == null) || (userInput.getText() == null) || (passwordInput.getText() == null)) {
            return;
        }
		String input = this.urlInput.getText().toString().trim();
		String user = userInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		String displayName = this.aliasInput.getText().toString().trim();
		if ((input.length() == 0) || (user.length() == 0) || (password.length() == 0)) {
            return;
        }
		// Example: "host/share" has no scheme, so it becomes the default scheme followed by
		// "://host/share" before the prefix checks below.
		String url = input;
		// Prepend the default scheme when the input has none
		if (!CommonUtils.hasScheme(input))
			url = CommonUtils.defaultScheme + "://" + input;
		// Rewrite a matching scheme prefix to its canonical spelling
		if (CommonUtils.startsWithDefaultScheme(url))
			url = CommonUtils.defaultScheme + url.substring(CommonUtils.defaultScheme.length());
		if (CommonUtils.startsWithAlternateScheme(url)) {
            url = CommonUtils.alternateScheme + url.substring(CommonUtils.alternateScheme.length());
        }
		// URI.create throws IllegalArgumentException on a syntax error. The parsed object only
		// tests the string, and the stored URL is the string itself.
		try {
			URI.create(url);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this.fragment.getActivity(), "URL input error, please input again", Toast.LENGTH_SHORT)
                 .show();
			return;
		}
		WebDavConfig config = new WebDavConfig();
		config.setUrl(url);
		config.setUser(user);
		config.setPassword(password);
		config.setDisplayName(displayName);
		if (this.removeOld) {
            ServerStore.getInstance(this.fragment.getActivity())
                    .removeWebDavServer(this.oldServer);
        }
		ServerStore.getInstance(this.fragment.getActivity())
                    .addWebDavServer(config);
		this.fragment.refreshListView();
	}

	final AllSharedServerListFragment fragment;
	private final EditText urlInput;
	private final EditText userInput;
	private final EditText passwordInput;
	private final EditText aliasInput;
	private final boolean removeOld;
	private final WebDavConfig oldServer;
}
