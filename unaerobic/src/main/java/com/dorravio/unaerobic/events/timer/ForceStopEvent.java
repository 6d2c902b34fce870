package com.dorravio.unaerobic.events.timer;

// Otto event for ask Timer to stop course *now*
public class ForceStopEvent {
    /**
     * Carries no data; posting it is the whole request.
     */
    public ForceStopEvent() {
    }
}
