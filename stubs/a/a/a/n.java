package a.a.a;

/**
 * Stand-in for the FTP client library's illegal reply exception (obfuscated, not served): the
 * client b_2 throws it when a reply from the server is not an FTP reply.
 */
public class n extends Exception {
	private static final long serialVersionUID = 1L;

	public n(String message) {
		super(message);
	}
}
