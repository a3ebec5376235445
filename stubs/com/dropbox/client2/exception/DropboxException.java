package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox SDK v1's exception (the service is retired, the SDK not served): any
 * request that fails. The stand-in DropboxAPI throws it for an unlinked session, a path its folder
 * doesn't hold, or a failed read or write.
 */
public class DropboxException extends Exception {
	private static final long serialVersionUID = 1L;

	public DropboxException(String message) {
		super(message);
	}
}
