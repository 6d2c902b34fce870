package com.dorravio.unaerobic.tables.cycles;

import com.dorravio.unaerobic.utils.Utils;

import java.io.Serializable;

/**
 * One cycle of a table: a time to breathe, then a time to hold the breath, in seconds.
 */
public class Cycle implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int breathe;
    public final int hold;

    public Cycle(int breathe, int hold) {
        this.breathe = breathe;
        this.hold = hold;
    }

    public String convertToString() {
        return Utils.timeToString(breathe) + " / " + Utils.timeToString(hold);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Cycle && ((Cycle) other).breathe == breathe && ((Cycle) other).hold == hold;
    }

    @Override
    public int hashCode() {
        return breathe * 31 + hold;
    }
}
