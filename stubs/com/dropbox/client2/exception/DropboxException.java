package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox SDK v1's exception (the service is retired, the SDK not served): any
 * request that fails.
 */
public class DropboxException extends Exception {
	private static final long serialVersionUID = 1L;

	public DropboxException(String message) {
		super(message);
	}
}
