/*
 * Sums chroma bytes of a frame buffer and collects rows of y, u, v and time in one shared
 * instance. Rows accumulate in call order until clear empties them, and they can be exported as
 * CSV or as Base64 of that CSV.
 */
package com.tellalio.android.common.util;

import java.util.ArrayList;
import net.iharder.Base64;

public class FingerDetection {
    private static FingerDetection instance;

    public static FingerDetection get() {
        return instance == null ? (instance = new FingerDetection()) : instance;
    }

    private ArrayList<long[]> yuvSamples = new ArrayList<long[]>(1000);

    private FingerDetection() {
    }

    private static long extractSum(byte[] buf, int start, int end, int inc) {
        long sum = 0;
        for (int i = start; i < end; i += inc)
            sum += buf[i] & 0xff;
        return sum;
    }

    public static long extractUSum(byte[] data) {
        // The last third of the buffer, from index length*2/3, is read as chroma. With stride 4, a
        // 15-byte buffer sums indexes 10 and 14 here.
        final int originalLength = data.length * 2 / 3;
        return extractSum(data, originalLength, data.length, 4);
    }

    public static long extractVSum(byte[] data) {
        final int originalLength = data.length * 2 / 3;
        // Starts one byte later; for the 15-byte buffer only index 11 is summed.
        return extractSum(data, originalLength + 1, data.length, 4);
    }

    public void addTestYUV(long y, long u, long v, long time) {
        yuvSamples.add(new long[]{y, u, v, time});
    }

    public void clear() {
        yuvSamples.clear();
    }

    public String getAsBase64() {
        return Base64.encodeBytes(getAsCsv().getBytes());
    }

    /**
     * Each row becomes "y,u,v,time" followed by a newline, with no header line.
     */
    public String getAsCsv() {
        StringBuilder result = new StringBuilder();
        for (int r = 0; r < yuvSamples.size(); r++) {
            final long[] line = yuvSamples.get(r);
            for (int i = 0; i < line.length; i++) {
                result.append(line[i]);
                if (i < line.length - 1)
                    result.append(",");
            }
            result.append("\n");
        }
        return result.toString();
    }
    

}
