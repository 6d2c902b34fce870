/*
 * Serializable record that pairs an index and a display label with a sound's file name.
 */
package com.dorravio.unaerobic.tables.signals;

import java.io.Serializable;

public class Sound implements Serializable {

	public int index;
	public String label;
    public String fileName;

	Sound(int index, String label, String fileName) {
        this.index = index;
        this.label = label;
        this.fileName = fileName;
	}

}
