/*
 * Enum singleton that creates one Otto Bus and hands it to callers.
 */
package com.dorravio.unaerobic.events;

import com.squareup.otto.Bus;

public enum BusProvider {
    INST;
    private final Bus _bus;
    BusProvider() {
        _bus = new Bus();
    }
    public Bus getBus() {
        return _bus;
    }
}
