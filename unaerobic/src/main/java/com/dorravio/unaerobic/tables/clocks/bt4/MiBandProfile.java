/*
 * Holds UUID constants grouped by GATT service. BT4ClockService looks up HeartRate.service, its
 * measurementCharacteristic, and the CUSTOM_SERVICE_AUTH_DESCRIPTOR on that characteristic.
 */
package com.dorravio.unaerobic.tables.clocks.bt4;

import java.util.UUID;

/**
 * The GATT services and characteristics of the band that the app uses.
 */
public class MiBandProfile {

    public static final UUID CUSTOM_SERVICE_FEE1 = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    public static final UUID CUSTOM_SERVICE_AUTH_CHARACTERISTIC = UUID.fromString("00000009-0000-3512-2118-0009af100700");
    /** The client characteristic configuration descriptor, which turns notifications on. */
    public static final UUID CUSTOM_SERVICE_AUTH_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static class AlertNotification {
        public static final UUID service = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
        public static final UUID alertCharacteristic = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    }

    /**
     * BT4ClockService compares each notification's UUID with measurementCharacteristic using
     * equals and drops any that differ.
     */
    public static class HeartRate {
        public static final UUID service = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
        public static final UUID measurementCharacteristic = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
        public static final UUID controlCharacteristic = UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb");
    }
}
