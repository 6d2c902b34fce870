package com.dorravio.unaerobic.events.physic;

// Otto event for notify about heartBeat or sp02 indicator from connected real Bluetooth device
public class HeartBeatEvent {
    public static final int NO_DATA = -1;
    /**
     * Both fields default to NO_DATA (-1). The no-arg constructor leaves both unset, and the
     * pulse-only one leaves oxygen unset.
     */
    int pulse = -1;
    float oxygen = -1;

    public HeartBeatEvent() {
    }

    public int getPulse() {
        return pulse;
    }

    public float getOxygen() {
        return oxygen;
    }

    public HeartBeatEvent(int pulse) {
        this.pulse = pulse;
    }
    public HeartBeatEvent(int pulse, float oxygen) {
        this.pulse = pulse;
        this.oxygen = oxygen;
    }

}
