/*
 * Stand-in for the ANT+ plugin library: flags of a data event; the stand-in strap sets none.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum EventFlag {
}
