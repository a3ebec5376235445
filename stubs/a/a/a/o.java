package a.a.a;

/**
 * Stand-in for the FTP client library's listing parse exception (obfuscated, not served): the
 * client b_2 throws it when a directory listing can't be parsed.
 */
public class o extends Exception {
	private static final long serialVersionUID = 1L;

	public o(String message) {
		super(message);
	}
}
