package it.sauronsoftware.ftp4j;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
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
 * Stand-in for ftp4j's FTPClient (not served): the members the code calls, handing on to
 * commons-net's FTPClient in passive mode, with binary transfers after login. The control encoding
 * is UTF-8 until setCharset sets another, which applies from the next connect. A negative reply
 * throws FTPException, a reply that is not an FTP reply FTPIllegalReplyException, a listing that
 * can't be parsed FTPListParseException; a download that fails throws FTPDataTransferException,
 * one aborted through abortCurrentDataTransfer() FTPAbortedException, after the listener's
 * callback. disconnect() and abortCurrentDataTransfer() take no flag: the one always sends QUIT,
 * the other closes the data connection without an ABOR.
 */
public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient client =
			new org.apache.commons.net.ftp.FTPClient();
	/**
	 * The data stream of the running download, which abortCurrentDataTransfer() closes to abort it.
	 */
	private volatile InputStream transfer;
	private volatile boolean aborted;

	public FTPClient() {
		client.setControlEncoding("UTF-8");
	}

	/** Connects to the server; a client that is connected already throws IllegalStateException. */
	public void connect(String host, int port)
			throws IOException, FTPIllegalReplyException, FTPException {
		if (client.isConnected())
			throw new IllegalStateException("Client already connected");
		try {
			client.connect(host, port);
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
		check(FTPReply.isPositiveCompletion(client.getReplyCode()));
		client.enterLocalPassiveMode();
	}

	/** Logs in. */
	public void login(String user, String password)
			throws IOException, FTPIllegalReplyException, FTPException {
		try {
			check(client.login(user, password));
			check(client.setFileType(FTP.BINARY_FILE_TYPE));
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}

	/** Sets the control encoding (charset) of the next connection. */
	public void setCharset(String charset) {
		client.setControlEncoding(charset);
	}

	/** Changes the working directory. */
	public void changeDirectory(String path)
			throws IOException, FTPIllegalReplyException, FTPException {
		try {
			check(client.changeWorkingDirectory(path));
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}

	/** The working directory. */
	public String currentDirectory() throws IOException, FTPIllegalReplyException, FTPException {
		try {
			String path = client.printWorkingDirectory();
			check(path != null);
			return path;
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}

	/** Lists the working directory. */
	public FTPFile[] list() throws IOException, FTPIllegalReplyException, FTPException,
			FTPDataTransferException, FTPAbortedException, FTPListParseException {
		org.apache.commons.net.ftp.FTPFile[] files;
		try {
			files = client.initiateListParsing().getFiles(FTPFileFilters.ALL);
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		} catch (ParserInitializationException e) {
			throw new FTPListParseException(e.getMessage());
		}
		if (client.getReplyCode() == FTPReply.TRANSFER_ABORTED)
			throw new FTPDataTransferException(reply());
		check(FTPReply.isPositiveCompletion(client.getReplyCode()));
		ArrayList<FTPFile> entries = new ArrayList<FTPFile>();
		for (org.apache.commons.net.ftp.FTPFile file : files) {
			if (file != null)
				entries.add(new FTPFile(file));
		}
		if (entries.isEmpty() && files.length > 0)
			throw new FTPListParseException("Unparsable listing");
		return entries.toArray(new FTPFile[entries.size()]);
	}

	/** Deletes a file. */
	public void deleteFile(String path) throws IOException, FTPIllegalReplyException, FTPException {
		try {
			check(client.deleteFile(path));
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}

	/** Deletes an empty directory. */
	public void deleteDirectory(String path)
			throws IOException, FTPIllegalReplyException, FTPException {
		try {
			check(client.removeDirectory(path));
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}

	/** The size of a file in bytes. */
	public long fileSize(String path) throws IOException, FTPIllegalReplyException, FTPException {
		String size;
		try {
			size = client.getSize(path);
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
		check(size != null);
		try {
			return Long.parseLong(size.trim());
		} catch (NumberFormatException e) {
			throw new FTPIllegalReplyException(reply());
		}
	}

	/**
	 * Downloads a file into local, from restartAt on (appended to the bytes local holds), telling the
	 * listener of its start, each chunk and its end (completed, failed or aborted).
	 */
	public void download(String path, File local, long restartAt, FTPDataTransferListener listener)
			throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException,
			FTPAbortedException {
		OutputStream out = new FileOutputStream(local, restartAt > 0);
		try {
			aborted = false;
			client.setRestartOffset(restartAt);
			try {
				transfer = client.retrieveFileStream(path);
			} catch (MalformedServerReplyException e) {
				throw new FTPIllegalReplyException(e.getMessage());
			}
			check(transfer != null);
			listener.started();
			String failure = null;
			byte[] buffer = new byte[8192];
			try {
				int length;
				while ((length = transfer.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					listener.transferred(length);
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
				listener.aborted();
				throw new FTPAbortedException("Transfer aborted");
			}
			if (failure != null) {
				listener.failed();
				throw new FTPDataTransferException(failure);
			}
			listener.completed();
		} finally {
			transfer = null;
			out.close();
		}
	}

	/** Aborts the running download by closing its data connection. */
	public void abortCurrentDataTransfer() throws IOException, FTPIllegalReplyException {
		InputStream stream = transfer;
		if (stream != null) {
			aborted = true;
			stream.close();
		}
	}

	/** Sends QUIT and disconnects; a client that is not connected is left as it is. */
	public void disconnect() throws IOException, FTPIllegalReplyException, FTPException {
		if (!client.isConnected())
			return;
		boolean done;
		try {
			done = client.logout();
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		} finally {
			client.disconnect();
		}
		check(done);
	}

	private void check(boolean positive) throws FTPException {
		if (!positive)
			throw new FTPException(reply());
	}

	private String reply() {
		return String.valueOf(client.getReplyString()).trim();
	}
}
