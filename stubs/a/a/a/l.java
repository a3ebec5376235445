package a.a.a;

/**
 * Stand-in for the FTP client library's negative reply exception (obfuscated, not served): the
 * client b_2 throws it when the server answers a command with a negative reply, the message.
 */
public class l extends Exception {
	private static final long serialVersionUID = 1L;

	public l(String message) {
		super(message);
	}
}
