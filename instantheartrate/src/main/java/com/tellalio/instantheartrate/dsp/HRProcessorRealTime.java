package com.tellalio.instantheartrate.dsp;

/**
 * Finds the beats in the filtered pulse signal as it arrives, one sample at a time.
 *
 * A beat is an upward zero crossing of the signal, counted only once the signal has gone below
 * the hysteresis since the last beat, so that ripples around zero do not count. The hysteresis
 * follows the signal's envelope, which decays from sample to sample. The interval from
 * the previous beat (RR) is valid between MIN_RR and MAX_RR; a valid RR is validated when it is
 * within RR_TOLERANCE of the valid RR before it. Validated RRs add up to the time of good signal;
 * any other RR breaks the signal and starts that time again from zero. The rate is the mean of
 * the last validated RRs.
 *
 * At each beat the listener gets onHRUpdate(bpm, ms of good signal so far, beats so far), bpm
 * being 0 while there is no validated RR, after onValidRR and onValidatedRR for an RR that is
 * valid and validated.
 */
public class HRProcessorRealTime {

	/** 200 beats a minute. */
	static final int MIN_RR = 300;
	/** 30 beats a minute. */
	static final int MAX_RR = 2000;
	static final double RR_TOLERANCE = 0.25;
	/** How many validated RRs the rate is the mean of. */
	static final int RR_HISTORY = 8;
	/** The hysteresis, as a share of the envelope. */
	static final double HYSTERESIS = 0.2;
	/** How much of the envelope is left at the next sample. */
	static final double ENVELOPE_DECAY = 0.98;

	private HRListener listener;

	private int previousValue;
	private boolean armed;
	private double envelope;

	private long lastBeat;
	private int lastValidRR;
	private final int[] validatedRR = new int[RR_HISTORY];
	private int validatedCount;
	private long goodSignalMs;
	private int beats;

	public HRProcessorRealTime() {
		reset();
	}

	public void setHrListener(HRListener listener) {
		this.listener = listener;
	}

	public void reset() {
		previousValue = 0;
		armed = false;
		envelope = 0;
		lastBeat = -1;
		lastValidRR = 0;
		validatedCount = 0;
		goodSignalMs = 0;
		beats = 0;
	}

	public void addSample(long timestamp, int value) {
		envelope = Math.max(Math.abs(value), envelope * ENVELOPE_DECAY);
		if (!armed && value < -HYSTERESIS * envelope)
			armed = true;
		if (armed && previousValue < 0 && value >= 0) {
			armed = false;
			onBeat(timestamp);
		}
		previousValue = value;
	}

	private void onBeat(long timestamp) {
		beats++;
		if (lastBeat < 0) {
			lastBeat = timestamp;
			return;
		}
		int rr = (int) (timestamp - lastBeat);
		lastBeat = timestamp;
		if (rr < MIN_RR || rr > MAX_RR) {
			signalBroken();
		} else {
			if (listener != null)
				listener.onValidRR(timestamp, rr);
			if (lastValidRR > 0 && Math.abs(rr - lastValidRR) <= RR_TOLERANCE * lastValidRR) {
				validatedRR[validatedCount % RR_HISTORY] = rr;
				validatedCount++;
				goodSignalMs += rr;
				if (listener != null)
					listener.onValidatedRR(timestamp, rr);
			} else {
				signalBroken();
			}
			lastValidRR = rr;
		}
		if (listener != null)
			listener.onHRUpdate(bpm(), (int) goodSignalMs, beats);
	}

	private void signalBroken() {
		validatedCount = 0;
		goodSignalMs = 0;
	}

	private int bpm() {
		int n = Math.min(validatedCount, RR_HISTORY);
		if (n == 0)
			return 0;
		long sum = 0;
		for (int i = 0; i < n; i++)
			sum += validatedRR[i];
		return (int) Math.round(60000.0 * n / sum);
	}
}
