package com.dorravio.unaerobic;

import com.dorravio.unaerobic.tables.cycles.Cycle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A breath-hold table: its cycles in order, and the voice cues (Soundable codes) chosen for it.
 */
public class Table implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<Cycle> cycles = new ArrayList<>();
    private ArrayList<Integer> voices = new ArrayList<>();

    public Table() {
    }

    public Table(ArrayList<Cycle> cycles) {
        this.cycles = cycles;
    }

    public ArrayList<Cycle> getCycles() {
        return cycles;
    }

    public ArrayList<Integer> getVoices() {
        return voices;
    }
}
