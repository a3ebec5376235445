package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPDataTransferException (not served): FTPClient throws it when a
 * download's data transfer fails.
 */
public class FTPDataTransferException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPDataTransferException(String message) {
		super(message);
	}
}
