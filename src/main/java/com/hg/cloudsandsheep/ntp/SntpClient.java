package com.hg.cloudsandsheep.ntp;

/**
 * Queries the network time (SNTP) in the background and reports it to a callback.
 */
public class SntpClient {

	/**
	 * Result of requestNtpTime.
	 */
	public interface SntpCallback {
		/** The server time of the request, in UTC seconds. */
		void onNtpReceived(double utcRequestTime);

		void onNtpFailure(Exception exception);
	}

	public static void requestNtpTime(SntpCallback callback) {
		throw new UnsupportedOperationException("gap");
	}
}
