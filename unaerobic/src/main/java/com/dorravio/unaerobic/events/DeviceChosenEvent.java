/*
 * Bundles a device type, address and name into one bus message; the fields are set only by the
 * constructor and read back through getters, with no checks, so null arguments pass straight
 * through.
 */
package com.dorravio.unaerobic.events;

import com.dorravio.unaerobic.tables.clocks.DeviceType;

// Otto event announcing the device chosen by the user
public class DeviceChosenEvent {
    private DeviceType _deviceType;
    private String _address;
    private String _name;
    public DeviceChosenEvent(DeviceType deviceType, String address, String name) {
        _deviceType = deviceType;
        _address = address;
        _name = name;
    }
    public DeviceType getDeviceType() {
        return _deviceType;
    }

    public String getAddress() {
        return _address;
    }

    public String getName() {
        return _name;
    }
}
