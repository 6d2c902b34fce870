/*
 * Adapts the dsp package's beat detector to this package's HRListener.
 */
package com.tellalio.android.test.previewframe;

/**
 * The app's beat detector, reporting to this package's HRListener.
 */
public class HRProcessorRealTime extends com.tellalio.instantheartrate.dsp.HRProcessorRealTime {

  /**
   * Each call wraps the given listener in a new dsp listener that forwards all three callbacks
   * unchanged, and the parent keeps only the newest one.
   */
  public void setHrListener(final HRListener listener) {
    super.setHrListener(new com.tellalio.instantheartrate.dsp.HRListener() {
      @Override
      public void onHRUpdate(int bpm, int length, int beats) {
        listener.onHRUpdate(bpm, length, beats);
      }

      @Override
      public void onValidRR(long time, int rr) {
        listener.onValidRR(time, rr);
      }

      @Override
      public void onValidatedRR(long time, int rr) {
        listener.onValidatedRR(time, rr);
      }
    });
  }
}
