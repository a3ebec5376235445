package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

/**
 * Stand-in for the Dropbox SDK v1's session (obfuscated method names, not served): it is linked
 * while it holds an OAuth 2 token or an access token pair. a(String) and a(AccessTokenPair) set
 * them, d() and c() give them, g() tells whether linked, a() unlinks, and a(Context) starts the
 * stand-in sign-in screen AuthActivity.
 */
public class AndroidAuthSession {
	private String oauth2Token;
	private AccessTokenPair tokens;

	public AndroidAuthSession(AppKeyPair appKeys) {
	}

	public void a(String token) {
		oauth2Token = token;
	}

	public void a(AccessTokenPair tokens) {
		this.tokens = tokens;
	}

	public String d() {
		return oauth2Token;
	}

	public AccessTokenPair c() {
		return tokens;
	}

	public boolean g() {
		return oauth2Token != null || tokens != null;
	}

	public void a() {
		oauth2Token = null;
		tokens = null;
	}

	public void a(Context context) {
		context.startActivity(new Intent(context, AuthActivity.class));
	}
}
