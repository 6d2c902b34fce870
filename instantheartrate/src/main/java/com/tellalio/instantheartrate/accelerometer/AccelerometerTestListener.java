package com.tellalio.instantheartrate.accelerometer;

import java.util.ArrayList;

abstract public class AccelerometerTestListener {
	/**
	 * Called to notify of new accelerometer data
	 * 
	 * @param data
	 *            The data.
	 */
	abstract public void onNewData(long[] data);

	/**
	 * Called when the test is completed
	 */
	abstract public void onTestCompleted(ArrayList<long[]> data);

	/**
	 * Called when the test failed because of an error.
	 */
	abstract public void onTestFailed();

	/**
	 * Called when the accelerometer started sending data
	 */
	abstract public void onTestStarted();
}
