package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK v1's access token pair (obfuscated field names, not served): a the
 * key, b the secret.
 */
public class AccessTokenPair {
	public final String a;
	public final String b;

	public AccessTokenPair(String key, String secret) {
		a = key;
		b = secret;
	}
}
