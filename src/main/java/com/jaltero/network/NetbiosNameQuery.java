package com.jaltero.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * This class is to fetch the Netbios Name of the PC.
 * 
 */
public final class NetbiosNameQuery {

	/** PC's ip address. */
	private String host;

	/** PC 's netbios port. */
	private int port = 137;

	/** buffer to get the response. */
	private byte[] buffer = new byte[1024];

	public NetbiosNameQuery(String hostParam) {
		host = hostParam;
	}

	/**
	 * query.
	 * 
	 * @return String
	 */
	public final String queryName() throws IOException {
		// The request is the same fixed 50 bytes on every call.
		byte[] query = new byte[50];
		query[0] = 0; // transaction id
		query[1] = 0; // transaction id
		query[2] = 0; // flags
		query[3] = 16; // flags
		query[4] = 0; // questions
		query[5] = 1; // questions
		query[6] = 0; // Answer
		query[7] = 0; // Answer
		query[8] = 0; // Authority records
		query[9] = 0; // Authority records
		query[10] = 0; // Additional records
		query[11] = 0; // Additional records

		query[12] = 32; // 0x20 NetBios name start
		query[13] = 67; // ASCII C
		query[14] = 75; // ASCII K

		// pad the encoded name with 30 bytes
		for (int i = 15; i < 45; i++)
			query[i] = 65; // ASCII A

		query[45] = 0; // 0x00
		query[46] = 0; // 0x00
		query[47] = 33; // Node Status Request
		query[48] = 0; // 0x00
		query[49] = 1; // 0x01 Internet

		// 137 is the standard NetBIOS name service port. A host that does not answer within a
		// second has no name to give (SocketTimeoutException).
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setSoTimeout(1000);
			socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(host), port));

			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			// The reply goes into the instance's 1024-byte buffer, which is reused across calls.
			socket.receive(packet);

			byte[] data = packet.getData();
			// Exactly 16 bytes are read at a fixed offset, using the platform default charset. Any
			// trailing padding is kept, not trimmed. A reply shorter than that offset still yields
			// 16 characters taken from the buffer.
			return new String(data, 57, 16);
		} finally {
			socket.close();
		}
	}
}
