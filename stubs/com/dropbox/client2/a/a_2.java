package com.dropbox.client2.a;

import com.dropbox.client2.exception.DropboxException;

/**
 * Stand-in for the Dropbox SDK v1's failed request exception (obfuscated name, not served): the
 * stand-in DropboxAPI throws it for an unlinked session, a path its folder doesn't hold, or a failed
 * read or write.
 */
public class a_2 extends DropboxException {
	private static final long serialVersionUID = 1L;

	public a_2(String message) {
		super(message);
	}
}
