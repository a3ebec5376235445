package a.a.a;

/**
 * Stand-in for the FTP client library's data transfer listener (obfuscated, not served): the client
 * b_2 calls it as a download runs.
 */
public interface j {
	/** The transfer has started. */
	void a();

	/** A chunk of the given number of bytes has arrived. */
	void a(int length);

	/** The transfer has failed. */
	void b();

	/** The transfer has completed. */
	void c();

	/** The transfer has been aborted. */
	void d();
}
