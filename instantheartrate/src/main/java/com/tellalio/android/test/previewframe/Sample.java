/*
 * Plain mutable holder of a long t and a double v, both zero-initialised.
 */
package com.tellalio.android.test.previewframe;

public class Sample {
    public long t = 0;
    public double v = 0.0;
}
