/* Stand-in for a network time server (SNTP, RFC 4330): it answers on this machine's loopback with this machine's clock, so that no run or test asks a server outside. */
package ntpstandin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Answers each SNTP client request on a loopback UDP port as a stratum 1 server whose clock is
 * the machine's. Point the game's SntpClient at it with the system property
 * "ntp.server" = "127.0.0.1:" + getPort().
 */
public class NtpStandIn {
	private static final int PACKET_SIZE = 48;
	private static final int MODE_CLIENT = 3;
	private static final int MODE_SERVER = 4;
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	private final DatagramSocket mSocket;

	private NtpStandIn(DatagramSocket socket) {
		mSocket = socket;
	}

	/** Starts answering on the given loopback port, 0 for any free one. */
	public static NtpStandIn start(int port) throws IOException {
		final NtpStandIn server = new NtpStandIn(new DatagramSocket(port, InetAddress.getLoopbackAddress()));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				server.serve();
			}
		}, "NtpStandIn");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public int getPort() {
		return mSocket.getLocalPort();
	}

	/** The server name for the "ntp.server" property. */
	public String getServer() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() {
		mSocket.close();
	}

	private void serve() {
		byte[] request = new byte[PACKET_SIZE];
		while (!mSocket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(request, PACKET_SIZE);
			try {
				mSocket.receive(packet);
				long receiveTime = System.currentTimeMillis();
				// anything but a whole client request is left unanswered
				if (packet.getLength() < PACKET_SIZE || (request[0] & 0x7) != MODE_CLIENT) {
					continue;
				}
				// Root delay and root dispersion stay zero and the leap indicator stays 0, where a
				// real server reports its own delay and error to its reference.
				byte[] answer = new byte[PACKET_SIZE];
				int version = (request[0] >> 3) & 0x7;
				answer[0] = (byte) (version << 3 | MODE_SERVER);
				answer[1] = 1; // stratum: a primary server
				answer[2] = request[2]; // poll interval, as asked
				answer[3] = (byte) -20; // precision: about a microsecond
				answer[12] = 'L';
				answer[13] = 'O';
				answer[14] = 'C';
				answer[15] = 'L';
				writeTimestamp(answer, 16, receiveTime); // reference time
				System.arraycopy(request, 40, answer, 24, 8); // originate time: the request's transmit time
				writeTimestamp(answer, 32, receiveTime);
				writeTimestamp(answer, 40, System.currentTimeMillis());
				mSocket.send(new DatagramPacket(answer, PACKET_SIZE, packet.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop(), or one packet lost: the loop ends or goes on
			}
		}
	}

	private static void writeTimestamp(byte[] buffer, int offset, long millis) {
		long seconds = millis / 1000 + SECONDS_1900_TO_1970;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
			buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
