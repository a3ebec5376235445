package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPListParseException (not served): FTPClient throws it when a directory
 * listing can't be parsed.
 */
public class FTPListParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPListParseException(String message) {
		super(message);
	}
}
