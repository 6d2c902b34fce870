package com.dorravio.unaerobic.events.timer;

// Otto event for ask Timer set time of next breath to now
public class ImediateBreathEvent {
    /**
     * Carries no data; subscribers treat receipt itself as the request.
     */
    public ImediateBreathEvent() {
    }
}
