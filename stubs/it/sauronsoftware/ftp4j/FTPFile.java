package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPFile (not served): one entry of a listing from FTPClient.list(), over
 * commons-net's FTPFile.
 */
public class FTPFile {
	private final org.apache.commons.net.ftp.FTPFile file;

	FTPFile(org.apache.commons.net.ftp.FTPFile file) {
		this.file = file;
	}

	/** The name. */
	public String getName() {
		return file.getName();
	}

	/** The type: 0 a file, 1 a folder, 2 a link. */
	public int getType() {
		return file.getType();
	}

	/** The size in bytes. */
	public long getSize() {
		return file.getSize();
	}
}
