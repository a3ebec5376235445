package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK v1's app key and secret (not served). The stand-in session signs in
 * nowhere, so it keeps neither.
 */
public class AppKeyPair {
	public AppKeyPair(String key, String secret) {
	}
}
