package a.a.a;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Stand-in for the FTP client library's file entry (obfuscated, not served): one entry of a
 * listing from b_2.d(), over commons-net's FTPFile.
 */
public class m {
	private final FTPFile file;

	m(FTPFile file) {
		this.file = file;
	}

	/** The name. */
	public String a() {
		return file.getName();
	}

	/** The type: 0 a file, 1 a folder, 2 a link. */
	public int b() {
		return file.getType();
	}

	/** The size in bytes. */
	public long c() {
		return file.getSize();
	}
}
