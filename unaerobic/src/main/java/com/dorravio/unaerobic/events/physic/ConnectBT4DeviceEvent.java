/*
 * Carries a device address string, fixed at construction and only readable through getAddress.
 */
package com.dorravio.unaerobic.events.physic;

public class ConnectBT4DeviceEvent {

    private String _address;

    public ConnectBT4DeviceEvent( String address ) {
        _address = address;
    }

    public String getAddress() {
        return _address;
    }
}
