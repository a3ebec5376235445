package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPException (not served): FTPClient throws it when the server answers a
 * command with a negative reply, the message.
 */
public class FTPException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPException(String message) {
		super(message);
	}
}
