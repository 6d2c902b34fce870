package com.tellalio.instantheartrate.dsp;

public interface HRListener {

	/**
	 * Notification of heart rate update
	 * 
	 * @param pulseRate
	 *            heart rate in beats per minute
	 */
	void onHRUpdate(int pulseRate, int avgHeartRate, int HRVariation);

	/*
	 * Validation data
	 */

	/**
	 * @param msRR
	 *            inter beat millisecond interval
	 */
	void onValidRR(long timeStamp, int msRR);

	/**
	 * Same signatures as BeatListener's validation callbacks: a timestamp and an interval in
	 * milliseconds.
	 */
	void onValidatedRR(long timeStamp, int msRR);
}
