/*
 * Declares a heart-rate processor that loads Sample arrays, processes them all, exposes derived
 * Sample series and reports updates through an HRListener.
 */
package com.tellalio.android.test.previewframe;

public interface HRProcessorI {
    public void processAll();

    public Sample[] getSamples();
    public Sample[] getPeaks();
    public Sample[] getZeroCross();
    public Sample[] getRR();
    public Sample[] getPeaksGood();
    public Sample[] getBpm();

    public void setHrListener(HRListener hrListener);

    public void loadSamples(Sample[] samples);
}
