package com.dorravio.unaerobic.events.physic;

// Otto event notification about connection or disconnection of Bluetooth device
public class GattConnectedEvent {
    /**
     * Boxed Boolean, so it can hold null, and unboxing null throws.
     */
    private Boolean _isConnected;
    public GattConnectedEvent(Boolean isConnected) {
        _isConnected = isConnected;
    }

    public Boolean isConnected() {
        return _isConnected;
    }
}
