package com.tellalio.android.test.previewframe;

/**
 * bpm is an int; rr callbacks pair each int interval with a long time.
 */
public interface HRListener {
    /**
     * called when new bpm is calculated
     * @param bpm - value of new heart rate
     * @param from - from which frame
     * @param till - till which frame
     */
    public void onHRUpdate(int bpm, int from, int till);

    /**
     * called when a new valid rr signal has been calculated
     */
    public void onValidRR(long time, int rr);

    /**
     * called when a new valid rr signal is calculated based on {@link #onValidRR} values.
     */
    public void onValidatedRR(long time, int rr);
}
