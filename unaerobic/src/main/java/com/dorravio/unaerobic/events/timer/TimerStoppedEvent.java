package com.dorravio.unaerobic.events.timer;

// Otto event notification about whole Course finished or whole preset finished
public class TimerStoppedEvent {
    /**
     * Carries no data; the same event covers both a finished course and a finished preset.
     */
    public TimerStoppedEvent() {
    }
}
