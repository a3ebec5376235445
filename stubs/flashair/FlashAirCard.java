package flashair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Stand-in for a FlashAir card (a Wi-Fi SD card, a device): an HTTP server on loopback that serves a
 * folder as the card's contents. It answers the file list command,
 * GET /command.cgi?op=100&DIR=/a/b, with a header line and one line per entry,
 * "dir,name,size,attributes,date,time" (attribute 0x10 marks a folder, 0x20 a file; date and time
 * in FAT form), and GET /a/b/name with the file's bytes (from the offset of a Range header on).
 * Run it with: java -cp target/classes flashair.FlashAirCard FOLDER [PORT] (port 80 unless given).
 */
public class FlashAirCard {
	private final File root;
	private final HttpServer server;

	public FlashAirCard(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new FlashAirCard(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		OutputStream out = exchange.getResponseBody();
		try {
			if (path.equals("/command.cgi") && query != null && query.startsWith("op=100&DIR=")) {
				String dir = URLDecoder.decode(query.substring(11), "UTF-8");
				list(exchange, dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir);
				return;
			}
			File file = new File(root, path);
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			long from = range == null ? 0 : Long.parseLong(range.substring(6, range.indexOf('-')));
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length() - from);
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				in.seek(from);
				byte[] buffer = new byte[65536];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			exchange.close();
		}
	}

	/** The entries of a folder by name, dir given without a trailing "/" (the root as ""). */
	private void list(HttpExchange exchange, String dir) throws IOException {
		File[] entries = new File(root, dir).listFiles();
		if (entries == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		Arrays.sort(entries);
		StringBuilder text = new StringBuilder("WLANSD_FILELIST\r\n");
		Calendar c = Calendar.getInstance();
		for (File f : entries) {
			c.setTimeInMillis(f.lastModified());
			int date = (c.get(Calendar.YEAR) - 1980) << 9 | (c.get(Calendar.MONTH) + 1) << 5 | c.get(Calendar.DAY_OF_MONTH);
			int time = c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) / 2;
			text.append(dir).append(',').append(f.getName()).append(',').append(f.isDirectory() ? 0 : f.length())
					.append(',').append(f.isDirectory() ? 16 : 32).append(',').append(date).append(',').append(time)
					.append("\r\n");
		}
		byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}
}
