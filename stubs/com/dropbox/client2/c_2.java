package com.dropbox.client2;

/**
 * Stand-in for the Dropbox SDK v1's progress listener (obfuscated name, not served): a(bytes so far,
 * total bytes) is told after each chunk that the stand-in DropboxAPI's getFile writes.
 */
public abstract class c_2 {
	public abstract void a(long progress, long total);
}
