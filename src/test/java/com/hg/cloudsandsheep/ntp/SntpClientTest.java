package com.hg.cloudsandsheep.ntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ntpstandin.NtpStandIn;

/** Job 4's time check: SNTP requests to a server on this machine, named by "ntp.server". */
public class SntpClientTest {

	/** Waits for the answer of one request. */
	static class Answer implements SntpClient.SntpCallback {
		/**
		 * The latch has one count, so the first callback of either kind releases await. The latch
		 * also makes the callback's writes to time and failure visible to the test thread.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * The field is boxed so it stays null when the request failed.
		 */
		Double time;
		Exception failure;

		@Override
		public void onNtpReceived(double utcRequestTime) {
			time = utcRequestTime;
			done.countDown();
		}

		@Override
		public void onNtpFailure(Exception exception) {
			failure = exception;
			done.countDown();
		}

		Answer await() throws InterruptedException {
			// Fails the test when neither callback comes within five seconds.
			assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
			return this;
		}
	}

	@After
	public void tearDown() {
		System.clearProperty(SntpClient.PROPERTY_SERVER);
	}

	private static Answer request(String server) throws InterruptedException {
		System.setProperty(SntpClient.PROPERTY_SERVER, server);
		Answer answer = new Answer();
		SntpClient.requestNtpTime(answer);
		return answer.await();
	}

	@Test
	public void theTimeComesFromTheServer() throws Exception {
		NtpStandIn server = NtpStandIn.start(0);
		try {
			Answer answer = request(server.getServer());

			assertNull(answer.failure);
			// The answer is in seconds since the epoch, within two seconds of this machine's
			// clock.
			assertEquals(System.currentTimeMillis() / 1000.0, answer.time, 2.0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aPortWithoutServerFails() throws Exception {
		// Binding and then closing a socket finds a loopback port that is free, so nothing answers
		// there.
		DatagramSocket closed = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();

		Answer answer = request("127.0.0.1:" + port);

		assertNull(answer.time);
		assertTrue(answer.failure instanceof java.io.IOException);
	}

	@Test
	public void anUnsynchronizedServersAnswerFails() throws Exception {
		// a server that answers each request with a kiss-o'-death (stratum 0)
		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> {
			try {
				byte[] buffer = new byte[48];
				DatagramPacket request = new DatagramPacket(buffer, 48);
				socket.receive(request);
				byte[] answer = new byte[48];
				// The first NTP header byte packs leap indicator, version and mode: here leap 0,
				// version 3 and mode 4, a server answer. Byte 1, the stratum, stays 0.
				answer[0] = 3 << 3 | 4;
				// The request's transmit timestamp, bytes 40 to 47, goes back as the originate
				// timestamp at 24 and as the transmit timestamp at 40, so the answer pairs with
				// its request.
				System.arraycopy(buffer, 40, answer, 24, 8);
				System.arraycopy(buffer, 40, answer, 40, 8);
				socket.send(new DatagramPacket(answer, 48, request.getSocketAddress()));
			} catch (Exception e) {
				// the test fails on the missing answer
			}
		});
		server.start();
		try {
			Answer answer = request("127.0.0.1:" + socket.getLocalPort());

			assertNull(answer.time);
			assertTrue(answer.failure.getMessage().contains("stratum 0"));
		} finally {
			// Closing the socket also ends a server thread still blocked in receive.
			socket.close();
		}
	}
}
