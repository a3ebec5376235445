package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

/**
 * Stand-in for the Dropbox SDK v1's session (not served): it is linked while it holds an OAuth 2
 * token or an access token pair. setOAuth2AccessToken and setAccessTokenPair set them,
 * getOAuth2AccessToken and getAccessTokenPair give them, isLinked tells whether linked, unlink
 * unlinks, and startOAuth2Authentication starts the stand-in sign-in screen AuthActivity.
 */
public class AndroidAuthSession {
	private String oauth2Token;
	private AccessTokenPair tokens;

	public AndroidAuthSession(AppKeyPair appKeys) {
	}

	public void setOAuth2AccessToken(String token) {
		oauth2Token = token;
	}

	public void setAccessTokenPair(AccessTokenPair tokens) {
		this.tokens = tokens;
	}

	public String getOAuth2AccessToken() {
		return oauth2Token;
	}

	public AccessTokenPair getAccessTokenPair() {
		return tokens;
	}

	public boolean isLinked() {
		return oauth2Token != null || tokens != null;
	}

	public void unlink() {
		oauth2Token = null;
		tokens = null;
	}

	public void startOAuth2Authentication(Context context) {
		context.startActivity(new Intent(context, AuthActivity.class));
	}
}
