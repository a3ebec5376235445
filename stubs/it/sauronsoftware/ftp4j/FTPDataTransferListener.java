package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPDataTransferListener (not served): FTPClient calls it as a download
 * runs.
 */
public interface FTPDataTransferListener {
	/** The transfer has started. */
	void started();

	/** A chunk of the given number of bytes has arrived. */
	void transferred(int length);

	/** The transfer has failed. */
	void failed();

	/** The transfer has completed. */
	void completed();

	/** The transfer has been aborted. */
	void aborted();
}
