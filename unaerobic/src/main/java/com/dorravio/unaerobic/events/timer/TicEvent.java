package com.dorravio.unaerobic.events.timer;

// Otto event notification about new second in running Course or stopping whole Course
public class TicEvent {
    private final String _name; // course name or name of preset
    private final int _cycle; // number of completed cycles from begin of course or begin of preset
    private final boolean _breathing; // Does now program need stop to breath time?
    private final int _timeMax;  // Whole course or whole preset running time, sec
    private final int _time; // already completed time from begin of course or begin of preset, sec

    /**
     * Immutable snapshot. Time and timeMax are both int seconds, so compute progress in floating
     * point: 30 of 120 s is 0.25, but integer division gives 0.
     */
    public TicEvent(String name, int cycle, boolean breathing, int timeMax, int time) {
        _name = name;
        _cycle = cycle;
        _breathing = breathing;
        _timeMax = timeMax;
        _time = time;
    }

    public String getName() {
        return _name;
    }

    public int getCycle() {
        return _cycle;
    }

    public boolean isBreathing() {
        return _breathing;
    }

    public int getTimeMax() {
        return _timeMax;
    }

    public int getTime() {
        return _time;
    }
}
