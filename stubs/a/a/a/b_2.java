package a.a.a;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the FTP client library's client (obfuscated, not served): the members the code calls,
 * handing on to commons-net's FTPClient in passive mode, with binary transfers after login. The
 * control encoding is UTF-8 until a(String) sets another, which applies from the next connect.
 * A negative reply throws l, a reply that is not an FTP reply n, a listing that can't be parsed o;
 * a download that fails throws i, one aborted through e() a_2, after the listener's callback.
 */
public class b_2 {
	private final FTPClient client = new FTPClient();
	/** The data stream of the running download, which e() closes to abort it. */
	private volatile InputStream transfer;
	private volatile boolean aborted;

	public b_2() {
		client.setControlEncoding("UTF-8");
	}

	/** Connects to the server; a client that is connected already throws IllegalStateException. */
	public void a(String host, int port) throws IOException, n, l {
		if (client.isConnected())
			throw new IllegalStateException("Client already connected");
		try {
			client.connect(host, port);
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		}
		check(FTPReply.isPositiveCompletion(client.getReplyCode()));
		client.enterLocalPassiveMode();
	}

	/** Logs in. */
	public void a(String user, String password) throws IOException, n, l {
		try {
			check(client.login(user, password));
			check(client.setFileType(FTP.BINARY_FILE_TYPE));
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		}
	}

	/** Sets the control encoding (charset) of the next connection. */
	public void a(String charset) {
		client.setControlEncoding(charset);
	}

	/** Changes the working directory. */
	public void b(String path) throws IOException, n, l {
		try {
			check(client.changeWorkingDirectory(path));
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		}
	}

	/** The working directory. */
	public String c() throws IOException, n, l {
		try {
			String path = client.printWorkingDirectory();
			check(path != null);
			return path;
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		}
	}

	/** Lists the working directory. */
	public m[] d() throws IOException, n, l, i, a_2, o {
		FTPFile[] files;
		try {
			files = client.initiateListParsing().getFiles(FTPFileFilters.ALL);
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		} catch (ParserInitializationException e) {
			throw new o(e.getMessage());
		}
		if (client.getReplyCode() == FTPReply.TRANSFER_ABORTED)
			throw new i(reply());
		check(FTPReply.isPositiveCompletion(client.getReplyCode()));
		ArrayList<m> entries = new ArrayList<m>();
		for (FTPFile file : files) {
			if (file != null)
				entries.add(new m(file));
		}
		if (entries.isEmpty() && files.length > 0)
			throw new o("Unparsable listing");
		return entries.toArray(new m[entries.size()]);
	}

	/** Deletes a file. */
	public void d(String path) throws IOException, n, l {
		try {
			check(client.deleteFile(path));
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		}
	}

	/** Deletes an empty directory. */
	public void e(String path) throws IOException, n, l {
		try {
			check(client.removeDirectory(path));
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		}
	}

	/** The size of a file in bytes. */
	public long c(String path) throws IOException, n, l {
		String size;
		try {
			size = client.getSize(path);
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		}
		check(size != null);
		try {
			return Long.parseLong(size.trim());
		} catch (NumberFormatException e) {
			throw new n(reply());
		}
	}

	/**
	 * Downloads a file into local, from restartAt on (appended to the bytes local holds), telling the
	 * listener of its start, each chunk and its end (completed, failed or aborted).
	 */
	public void a(String path, File local, long restartAt, j listener) throws IOException, n, l, i, a_2 {
		OutputStream out = new FileOutputStream(local, restartAt > 0);
		try {
			aborted = false;
			client.setRestartOffset(restartAt);
			try {
				transfer = client.retrieveFileStream(path);
			} catch (MalformedServerReplyException e) {
				throw new n(e.getMessage());
			}
			check(transfer != null);
			listener.a();
			String failure = null;
			byte[] buffer = new byte[8192];
			try {
				int length;
				while ((length = transfer.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					listener.a(length);
				}
			} catch (IOException e) {
				failure = String.valueOf(e.getMessage());
			}
			try {
				transfer.close();
				if (!client.completePendingCommand() && failure == null)
					failure = reply();
			} catch (IOException e) {
				if (failure == null)
					failure = String.valueOf(e.getMessage());
			}
			if (aborted) {
				listener.d();
				throw new a_2("Transfer aborted");
			}
			if (failure != null) {
				listener.b();
				throw new i(failure);
			}
			listener.c();
		} finally {
			transfer = null;
			out.close();
		}
	}

	/** Aborts the running download by closing its data connection. */
	public void e() throws IOException, n {
		InputStream stream = transfer;
		if (stream != null) {
			aborted = true;
			stream.close();
		}
	}

	/** Sends QUIT and disconnects; a client that is not connected is left as it is. */
	public void a() throws IOException, n, l {
		if (!client.isConnected())
			return;
		boolean done;
		try {
			done = client.logout();
		} catch (MalformedServerReplyException e) {
			throw new n(e.getMessage());
		} finally {
			client.disconnect();
		}
		check(done);
	}

	private void check(boolean positive) throws l {
		if (!positive)
			throw new l(reply());
	}

	private String reply() {
		return String.valueOf(client.getReplyString()).trim();
	}
}
