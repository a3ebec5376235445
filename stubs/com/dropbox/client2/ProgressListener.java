package com.dropbox.client2;

/**
 * Stand-in for the Dropbox SDK v1's progress listener (not served): onProgress(bytes so far, total
 * bytes) is told after each chunk of a file that the stand-in DropboxAPI writes out.
 */
public abstract class ProgressListener {
	public abstract void onProgress(long progress, long total);
}
