package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPAbortedException (not served): FTPClient throws it when a download is
 * aborted through its abortCurrentDataTransfer().
 */
public class FTPAbortedException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPAbortedException(String message) {
		super(message);
	}
}
