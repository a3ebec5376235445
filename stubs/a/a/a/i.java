package a.a.a;

/**
 * Stand-in for the FTP client library's data transfer exception (obfuscated, not served): the
 * client b_2 throws it when a download's data transfer fails.
 */
public class i extends Exception {
	private static final long serialVersionUID = 1L;

	public i(String message) {
		super(message);
	}
}
