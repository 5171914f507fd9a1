/*
 * Runs one SNTP exchange per call on its own daemon thread. requestNtpTime reads the server
 * setting, and requestTime splits it into host and port and sends a 48-byte client packet stamped
 * with the local send time. It then waits for one answer, passes it through checkAnswer and turns
 * the four timestamps into the corrected time. Timestamps travel as 64-bit big-endian NTP values,
 * converted by the read and write helpers, and requests share no state.
 */
package com.hg.cloudsandsheep.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Queries the network time (SNTP, RFC 4330) in the background and reports it to a callback.
 * <p>
 * The time server is named by the system property "ntp.server", as "host" or "host:port"; without
 * it the public NTP pool is asked, on the NTP port 123.
 */
public class SntpClient {

	/**
	 * Result of requestNtpTime, called on the background thread of the request.
	 */
	public interface SntpCallback {
		/** The server time of the request, in UTC seconds. */
		void onNtpReceived(double utcRequestTime);

		/**
		 * Gets the exception that stopped the request, such as a SocketTimeoutException, an
		 * UnknownHostException, an IOException from checkAnswer or a NumberFormatException from a
		 * port that is no number.
		 */
		void onNtpFailure(Exception exception);
	}

	/** Setting that names the time server: "host" or "host:port". */
	public static final String PROPERTY_SERVER = "ntp.server";

	private static final String DEFAULT_HOST = "pool.ntp.org";
	private static final int DEFAULT_PORT = 123;

	/** An unanswered request fails after this long. */
	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * Size of an SNTP packet without extension fields; the offsets below are byte positions inside
	 * it, and each timestamp is 8 bytes long.
	 */
	private static final int PACKET_SIZE = 48;
	private static final int OFFSET_STRATUM = 1;
	private static final int OFFSET_ORIGINATE_TIME = 24;
	private static final int OFFSET_RECEIVE_TIME = 32;
	private static final int OFFSET_TRANSMIT_TIME = 40;

	private static final int LEAP_NOT_SYNCHRONIZED = 3;
	private static final int NTP_VERSION = 3;
	private static final int MODE_CLIENT = 3;
	private static final int MODE_SERVER = 4;
	private static final int MODE_BROADCAST = 5;
	private static final int STRATUM_MAX = 15;

	/** Seconds from the NTP epoch (1900) to the Unix epoch (1970). */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	/**
	 * Asks the time server on a new thread. The callback gets either the time or the reason of
	 * the failure (no answer within 10 s, an unknown host, an answer that is no valid time).
	 */
	public static void requestNtpTime(final SntpCallback callback) {
		Thread request = new Thread(new Runnable() {
			@Override
			public void run() {
				double time;
				try {
					// The success callback is called outside the try, so an exception thrown by
					// onNtpReceived is not turned into a failure report.
					time = requestTime(System.getProperty(PROPERTY_SERVER, DEFAULT_HOST));
				} catch (Exception e) {
					callback.onNtpFailure(e);
					return;
				}
				callback.onNtpReceived(time);
			}
		}, "SntpClient");
		// As a daemon, the thread does not keep the JVM alive while it waits up to 10 s for an
		// answer.
		request.setDaemon(true);
		request.start();
	}

	/**
	 * One request and answer. The server's time of the request is the local time of the request
	 * corrected by the clock offset, ((T2 - T1) + (T3 - T4)) / 2 (RFC 4330, section 5).
	 */
	private static double requestTime(String server) throws IOException {
		String host = server;
		int port = DEFAULT_PORT;
		// The last colon splits host from port, so "pool.ntp.org:1234" asks port 1234; a name
		// without a colon keeps port 123.
		int colon = server.lastIndexOf(':');
		if (colon >= 0) {
			host = server.substring(0, colon);
			port = Integer.parseInt(server.substring(colon + 1));
		}

		DatagramSocket socket = new DatagramSocket();
		try {
			// After 10 s without an answer, receive throws SocketTimeoutException, which reaches
			// onNtpFailure.
			socket.setSoTimeout(TIMEOUT_MILLIS);
			// Connected, so that an unreachable port fails at once instead of timing out.
			socket.connect(InetAddress.getByName(host), port);

			byte[] request = new byte[PACKET_SIZE];
			// Leap indicator 0, version 3 in bits 3 to 5 and mode 3 in bits 0 to 2 give the first
			// byte 3 << 3 | 3 = 27.
			request[0] = (byte) (NTP_VERSION << 3 | MODE_CLIENT);
			long requestTime = System.currentTimeMillis();
			// The server copies this transmit field into its answer's originate field; checkAnswer
			// compares the two byte for byte to match the answer to this request.
			writeTimestamp(request, OFFSET_TRANSMIT_TIME, requestTime);
			socket.send(new DatagramPacket(request, PACKET_SIZE));

			byte[] answer = new byte[PACKET_SIZE];
			DatagramPacket answerPacket = new DatagramPacket(answer, PACKET_SIZE);
			socket.receive(answerPacket);
			long answerTime = System.currentTimeMillis();

			checkAnswer(answer, answerPacket.getLength(), request);

			double t1 = requestTime / 1000.0;
			double t2 = readTimestamp(answer, OFFSET_RECEIVE_TIME);
			double t3 = readTimestamp(answer, OFFSET_TRANSMIT_TIME);
			double t4 = answerTime / 1000.0;
			// For example, t1 = 100.0, t2 = 105.05, t3 = 105.06 and t4 = 100.2 give offset (5.05 +
			// 4.86) / 2 = 4.955, so the request happened at server time 104.955.
			double offset = ((t2 - t1) + (t3 - t4)) / 2;
			return t1 + offset;
		} finally {
			socket.close();
		}
	}

	/**
	 * A valid answer is a whole packet from a synchronized server (mode server or broadcast,
	 * stratum 1 to 15) to this request: it returns the request's transmit time as its originate
	 * time, and it has a transmit time.
	 */
	private static void checkAnswer(byte[] answer, int length, byte[] request) throws IOException {
		if (length < PACKET_SIZE) {
			throw new IOException("SNTP answer too short: " + length + " bytes");
		}
		// The leap indicator is the top two bits of the first byte and the mode is the low three;
		// & 0xff reads the stratum as 0 to 255 instead of as a signed byte.
		int leap = (answer[0] >> 6) & 0x3;
		int mode = answer[0] & 0x7;
		int stratum = answer[OFFSET_STRATUM] & 0xff;
		if (mode != MODE_SERVER && mode != MODE_BROADCAST) {
			throw new IOException("SNTP answer in mode " + mode);
		}
		if (leap == LEAP_NOT_SYNCHRONIZED || stratum == 0 || stratum > STRATUM_MAX) {
			throw new IOException("SNTP server not synchronized (leap " + leap + ", stratum " + stratum + ")");
		}
		for (int i = 0; i < 8; i++) {
			if (answer[OFFSET_ORIGINATE_TIME + i] != request[OFFSET_TRANSMIT_TIME + i]) {
				throw new IOException("SNTP answer to another request");
			}
		}
		if (readUnsigned32(answer, OFFSET_TRANSMIT_TIME) == 0 && readUnsigned32(answer, OFFSET_TRANSMIT_TIME + 4) == 0) {
			throw new IOException("SNTP answer without transmit time");
		}
	}

	private static long readUnsigned32(byte[] buffer, int offset) {
		// Masking with 0xffL stops sign extension, so a byte such as 0x80 adds 128 << 24 rather
		// than a negative number; the result lies in 0 to 2^32 - 1.
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	private static void writeUnsigned32(byte[] buffer, int offset, long value) {
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}

	/**
	 * An NTP timestamp (seconds since 1900 and their fraction, 32 bits each) as Unix seconds.
	 * Seconds with the top bit clear are of the next era, which starts in 2036 (RFC 4330, section
	 * 3).
	 */
	private static double readTimestamp(byte[] buffer, int offset) {
		long seconds = readUnsigned32(buffer, offset);
		long fraction = readUnsigned32(buffer, offset + 4);
		// For example, seconds 0x00001000 have the top bit clear and are read as 2^32 + 4096
		// seconds after 1900.
		if ((seconds & 0x80000000L) == 0) {
			seconds += 0x100000000L;
		}
		// The fraction counts units of 2^-32 seconds, so 0x80000000 adds 0.5 s.
		return (seconds - SECONDS_1900_TO_1970) + fraction / 4294967296.0;
	}

	private static void writeTimestamp(byte[] buffer, int offset, long millis) {
		long seconds = millis / 1000 + SECONDS_1900_TO_1970;
		// For example, a millisecond part of 500 gives 500 * 2^32 / 1000 = 0x80000000, half a
		// second.
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		writeUnsigned32(buffer, offset, seconds);
		writeUnsigned32(buffer, offset + 4, fraction);
	}
}
