package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPIllegalReplyException (not served): FTPClient throws it when a reply
 * from the server is not an FTP reply.
 */
public class FTPIllegalReplyException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPIllegalReplyException(String message) {
		super(message);
	}
}
