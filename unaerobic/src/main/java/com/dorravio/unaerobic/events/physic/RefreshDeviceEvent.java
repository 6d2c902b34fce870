package com.dorravio.unaerobic.events.physic;

// Otto event for ask Bluetooth service to disconnect, scan and reconnect device of chosen by user type
public class RefreshDeviceEvent {
    /**
     * Carries no device type; receiving the event is the whole request.
     */
    public RefreshDeviceEvent() {
    }
}
