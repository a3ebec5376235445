package a.a.a;

/**
 * Stand-in for the FTP client library's transfer aborted exception (obfuscated, not served): the
 * client b_2 throws it when a download is aborted through its e().
 */
public class a_2 extends Exception {
	private static final long serialVersionUID = 1L;

	public a_2(String message) {
		super(message);
	}
}
