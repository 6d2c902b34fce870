/*
 * Groups a list of Cycle entries, kept as the given reference.
 */
package com.dorravio.unaerobic.tables.cycles;

import java.util.ArrayList;

public class MultiCycle {
    public ArrayList<Cycle> cycles;

    public MultiCycle(ArrayList<Cycle> in) {
        cycles = in;
    }
}
