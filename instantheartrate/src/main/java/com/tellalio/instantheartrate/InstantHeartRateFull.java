/*
 * Subclass adding nothing, so it behaves exactly like InstantHeartRate.
 */
package com.tellalio.instantheartrate;

public class InstantHeartRateFull extends InstantHeartRate {
}
