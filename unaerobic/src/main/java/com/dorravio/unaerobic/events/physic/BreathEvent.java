package com.dorravio.unaerobic.events.physic;

// Otto event for say "Its breath time !"
public class BreathEvent {
    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public BreathEvent() {
    }
}
