/*
 * Stand-in for the ANT+ plugin library: the states of a connected device.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum DeviceState {
	DEAD,
	TRACKING,
}
