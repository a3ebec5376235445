package com.jaltero.samba;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The test Samba server of src/test/resources/smbd.sh, started on a folder: it serves the folder's
 * "share" as smb://127.0.0.1/media/ to USER with PASSWORD and to guests.
 */
public class SambaServer {
	public static final String USER = "smbtest";
	public static final String PASSWORD = "secret";

	public final File share;
	private final Process smbd;

	public SambaServer(File dir) throws Exception {
		share = new File(dir, "share");
		smbd = new ProcessBuilder("sh", "src/test/resources/smbd.sh", dir.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(dir, "smbd.out")).start();
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", 445), 200);
				return;
			} catch (IOException e) {
				if (!smbd.isAlive() || i == 100)
					throw new IllegalStateException("smbd did not start; see " + dir, e);
				Thread.sleep(100);
			}
		}
	}

	public void stop() throws InterruptedException {
		smbd.destroy();
		smbd.waitFor();
	}
}
