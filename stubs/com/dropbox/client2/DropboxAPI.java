package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Dropbox SDK v1's API (a retired storage service, not served). It serves the
 * local folder that the system property "dropbox.root" names, a Dropbox path such as
 * "/Movies/a.mp4" being that path under the folder, and only while the session is linked:
 * metadata(path) gives the metadata with the folder's listing, delete(path) deletes a file or
 * folder, media(path) gives a media link (an http URL on loopback, served by a small HTTP server
 * that starts with the first link), and getFile(path, out, listener) writes a file to out, telling
 * the listener after each chunk. Any failure throws DropboxException.
 */
public class DropboxAPI<SESS_T extends AndroidAuthSession> {
	private static HttpServer mediaServer;
	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/** The file under the served folder for a Dropbox path. */
	private File file(String path) throws DropboxException {
		String root = System.getProperty("dropbox.root");
		if (!session.isLinked())
			throw new DropboxException("unlinked");
		if (root == null)
			throw new DropboxException("no folder served: set dropbox.root");
		File file = new File(root, path);
		if (!file.exists())
			throw new DropboxException("not found: " + path);
		return file;
	}

	public Entry metadata(String path) throws DropboxException {
		File file = file(path);
		Entry entry = new Entry(path, file);
		if (entry.isDir) {
			entry.contents = new ArrayList<Entry>();
			File[] children = file.listFiles();
			Arrays.sort(children);
			String folder = entry.path.equals("/") ? "" : entry.path;
			for (File child : children)
				entry.contents.add(new Entry(folder + "/" + child.getName(), child));
		}
		return entry;
	}

	public void delete(String path) throws DropboxException {
		if (!delete(file(path)))
			throw new DropboxException("not deleted: " + path);
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		return file.delete();
	}

	public DropboxLink media(String path) throws DropboxException {
		if (!file(path).isFile())
			throw new DropboxException("not a file: " + path);
		try {
			synchronized (DropboxAPI.class) {
				if (mediaServer == null) {
					mediaServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
					mediaServer.createContext("/", new MediaHandler());
					mediaServer.start();
				}
			}
			InetSocketAddress address = mediaServer.getAddress();
			return new DropboxLink(new URI("http", null, address.getHostString(), address.getPort(), path, null, null)
					.toASCIIString());
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		} catch (URISyntaxException e) {
			throw new DropboxException(e.toString());
		}
	}

	public void getFile(String path, OutputStream out, ProgressListener listener) throws DropboxException {
		File file = file(path);
		try {
			copy(file, out, listener);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
	}

	private static void copy(File file, OutputStream out, ProgressListener listener) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[64 * 1024];
			long done = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				if (listener != null)
					listener.onProgress(done, file.length());
			}
		} finally {
			in.close();
		}
	}

	/** Answers a media link's GET with the file under the served folder. */
	static class MediaHandler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			File file = new File(System.getProperty("dropbox.root", ""), exchange.getRequestURI().getPath());
			try {
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					copy(file, exchange.getResponseBody(), null);
				}
			} finally {
				exchange.close();
			}
		}
	}

	/**
	 * A file or folder: bytes its size in bytes, isDir whether it is a folder, path its path, size
	 * its size as text, contents a folder's listing.
	 */
	public static class Entry {
		public long bytes;
		public boolean isDir;
		public String path;
		public String size;
		public List<Entry> contents;

		Entry(String path, File file) {
			this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			isDir = file.isDirectory();
			bytes = isDir ? 0 : file.length();
			size = size(bytes);
		}

		/** The name, the last part of the path. */
		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		private static String size(long bytes) {
			if (bytes < 1024)
				return bytes + " bytes";
			String[] units = { "KB", "MB", "GB", "TB" };
			double value = bytes;
			int unit = -1;
			while (value >= 1024 && unit < units.length - 1) {
				value /= 1024;
				unit++;
			}
			return String.format(Locale.US, "%.1f %s", value, units[unit]);
		}
	}

	/** A media link: url its URL. */
	public static class DropboxLink {
		public final String url;

		DropboxLink(String url) {
			this.url = url;
		}
	}
}
