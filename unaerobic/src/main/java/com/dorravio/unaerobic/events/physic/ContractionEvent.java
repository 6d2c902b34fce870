package com.dorravio.unaerobic.events.physic;

// Otto event for say "Its Contraction time !"
public class ContractionEvent {
    /**
     * Carries no data; receiving the event is the signal.
     */
    public ContractionEvent() {
    }
}
