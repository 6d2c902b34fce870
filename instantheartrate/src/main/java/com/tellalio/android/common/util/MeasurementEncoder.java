/*
 * Encodes timed integer readings into one Base64 string: an 8-byte little-endian start time, then
 * a 9-byte record per reading holding a type byte, the time offset from the first reading and the
 * value. Two independent shared encoders come from instance() and secondInstance(), and reset()
 * replaces both with empty ones.
 */
package com.tellalio.android.common.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import net.iharder.Base64;

/**
 * MeasurementEncoder encodes timed readings into a Base64 string
 */
public class MeasurementEncoder {
    private static final String LOG_TAG = "MeasurementEncoder";

    private static MeasurementEncoder encoder;

    public static final byte TYPE_RAW = 0;

    private byte[] start = new byte[8];

    private ArrayList<byte[]> readings = new ArrayList<byte[]>(100000);

    private ByteBuffer startBuffer = ByteBuffer.allocate(8);

    private ByteBuffer dataBuffer = ByteBuffer.allocate(9);

    private int timeDiff;

    private long startTime;

    private MeasurementEncoder() {
        startBuffer.order(ByteOrder.LITTLE_ENDIAN);
        dataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        startTime = 0L;
    }

    public static MeasurementEncoder instance() {
        if (encoder == null) {
            encoder = new MeasurementEncoder();
        }
        return encoder;
    }

    public static void reset() {
        com.tellalio.android.common.Log.i(LOG_TAG, "reset()");
        encoder = new MeasurementEncoder();
        encoder_legacy = new MeasurementEncoder();
    }

    private static MeasurementEncoder encoder_legacy;

    public static MeasurementEncoder secondInstance() {
        if (encoder_legacy == null) {
            encoder_legacy = new MeasurementEncoder();
        }
        return encoder_legacy;
    }

    public void add(byte type, int data, long time) {
        if (readings.size() == 0) {
            startBuffer.putLong(time);
            start = startBuffer.array();
            startTime = time;
        }

        // Offsets are relative to the first reading: with a start at 1000, a reading at 1250
        // stores 250, narrowed to int.
        timeDiff = (int) (time - startTime);

        dataBuffer.put(type);
        dataBuffer.putInt(timeDiff);
        dataBuffer.putInt(data);

        // The clone is required because array() returns the backing array that the next add
        // overwrites; clearing both buffers afterwards resets their position so the next put
        // starts at index 0.
        readings.add(dataBuffer.array().clone());

        ((Buffer) dataBuffer).clear();
        ((Buffer) startBuffer).clear();
    }

    public String getDataAsBase64() {
        com.tellalio.android.common.Log.i(LOG_TAG, "getDataAsBase64");

        // Size is 8 plus 9 per reading, so 3 readings give 35 bytes; with no readings only the
        // start prefix is encoded.
        byte[] completeData = new byte[start.length + (readings.size() * 9)];
        for (int i = 0; i < start.length; i++) {
            completeData[i] = start[i];
        }
        for (int i = 0; i < readings.size(); i++) {
            byte[] tmp = readings.get(i);
            for (int j = 0; j < tmp.length; j++) {
                completeData[start.length + (i * 9) + j] = tmp[j];
            }
        }
        String returner = "";
        try {
            // If encoding throws, the empty string set above is returned.
            returner = Base64.encodeBytes(completeData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returner;
    }
}
