package com.tellalio.instantheartrate.dsp;

import android.hardware.Camera;

public interface BeatListener {

	/**
	 * Notification of an actual beat detection
	 * 
	 * @param msDelta
	 *            ms since last beat
	 * @param sampleCount
	 *            number of samples since last beat
	 */
	void onBeat(int msDelta, int sampleCount);

	/**
	 * Notification of unprocessed sample data
	 * 
	 * @param timestamp
	 *            time of detection
	 * @param sampleId
	 *            current sample ID
	 * @param sample
	 *            current camera chip processed value
	 * @param filtered
	 *            filtered sample value
	 */
	void onSample(long timestamp, long sampleId, float sample, float filtered);

	void onHBStart();

	void onHBStop();

	/**
	 * Notification that there was a problem acquiring camera data
	 */
	void onHBError();

	/**
	 * Unlike onHBError, this carries the exception and the camera parameters for the failure.
	 */
	void onCameraError(Exception e, Camera.Parameters camParams);

	/*
	 * Validation data
	 */

	/**
	 * @param msRR
	 *            inter beat millisecond interval
	 */
	void onValidRR(long timeStamp, int msRR);

	/**
	 * Takes the same arguments as onValidRR: a timestamp and an inter beat interval in
	 * milliseconds.
	 */
	void onValidatedRR(long timeStamp, int msRR);
}
