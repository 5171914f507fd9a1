/*
 * Wraps the device accelerometer as a lazily made singleton that forwards each sensor reading to
 * one delegate through a reused UIAcceleration. The constructor takes its SensorManager from
 * ResHandler's context, so ResHandler.setup must run before the first sharedAccelerometer call.
 * The listener is registered only while a delegate is set.
 */
package com.hg.android.UI;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.hg.android.CoreGraphics.ResHandler;

/**
 * Shared accelerometer: wraps the device sensor and pushes its samples to a single delegate.
 */
public class UIAccelerometer {

	private static UIAccelerometer sharedAccelerometer_;

	private final SensorManager sensorManager_;
	/** The device's accelerometer, null when it has none. */
	private final Sensor sensor_;
	private UIAccelerometerDelegate delegate_;
	/** One sample object, refilled for every reading (the delegate copies what it keeps). */
	private final UIAcceleration acceleration_ = new UIAcceleration();

	private final SensorEventListener listener_ = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The delegate is read once into a local, so the null check and the call see the same
			// delegate even if setDelegate swaps it in between.
			UIAccelerometerDelegate delegate = delegate_;
			if (delegate == null) {
				return;
			}
			// the raw values of the sensor, in m/s^2
			acceleration_.x = event.values[0];
			acceleration_.y = event.values[1];
			acceleration_.z = event.values[2];
			delegate.accelerometer(event.sensor, acceleration_);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private UIAccelerometer() {
		sensorManager_ = (SensorManager) ResHandler.getContext().getSystemService(Context.SENSOR_SERVICE);
		sensor_ = sensorManager_.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public static UIAccelerometer sharedAccelerometer() {
		if (sharedAccelerometer_ == null) {
			sharedAccelerometer_ = new UIAccelerometer();
		}
		return sharedAccelerometer_;
	}

	/** Sets the one receiver of samples; null stops the updates. */
	public void setDelegate(UIAccelerometerDelegate delegate) {
		if (delegate == delegate_) {
			return;
		}
		// Registration follows whether a delegate was set before: going from a to b only swaps the
		// receiver, from none to a registers, and from a to none unregisters, so the listener is
		// never registered twice.
		boolean listening = delegate_ != null;
		delegate_ = delegate;
		// Without a sensor, the delegate is kept but no samples ever arrive.
		if (sensor_ == null) {
			return;
		}
		if (delegate != null && !listening) {
			sensorManager_.registerListener(listener_, sensor_, SensorManager.SENSOR_DELAY_GAME);
		} else if (delegate == null && listening) {
			sensorManager_.unregisterListener(listener_);
		}
	}

	public boolean hasAccelerometer() {
		return sensor_ != null;
	}
}
