package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK v1's access token pair (not served): the key and the secret.
 */
public class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
