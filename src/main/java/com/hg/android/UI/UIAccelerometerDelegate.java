/*
 * Declares the single callback that UIAccelerometer calls with each reading and its sensor.
 */
package com.hg.android.UI;

import android.hardware.Sensor;

/**
 * Receiver of accelerometer samples from UIAccelerometer.
 */
public interface UIAccelerometerDelegate {
	void accelerometer(Sensor sensor, UIAcceleration acceleration);
}
