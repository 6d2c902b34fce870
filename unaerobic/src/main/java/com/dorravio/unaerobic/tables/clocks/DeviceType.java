package com.dorravio.unaerobic.tables.clocks;

/**
 * Where a run's pulse comes from.
 */
public enum DeviceType {
    /** No pulse. */
    NONE,
    /** The phone's camera and torch. */
    CAMERA,
    ANT_PLUS,
    /** Classic Bluetooth straps, for which the app has no reader: the run shows no pulse. */
    ZEPHYR,
    POLAR,
    /** A Bluetooth Low Energy band or strap. */
    BT4,
}
