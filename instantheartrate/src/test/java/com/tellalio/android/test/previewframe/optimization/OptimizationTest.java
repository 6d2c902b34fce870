/*
 * Unit checks of two helpers. CompensationTracker holds late frames in a bounded buffer and gives
 * them back for early ones. FrameRateOptimizer counts timestamps into a frame rate and reports
 * whether that rate has stayed steady.
 */
package com.tellalio.android.test.previewframe.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptimizationTest {
	@Test
	public void lateFramesAreHeldUpToTheBuffersThenLostAndEarlyOnesGiveBackOnlyWhatIsHeld() {
		CompensationTracker tracker = new CompensationTracker();
		tracker.setBufferSize(3);
		assertTrue(tracker.isBufferEmpty());
		// Buffer size 3: a compensation of 2 holds two frames. The next 2 would need four slots,
		// so one frame is counted as lost and the buffer is full.
		tracker.next();
		tracker.setCompensation(2);
		assertEquals(2, tracker.getCompensation());
		tracker.next();
		tracker.setCompensation(2);
		assertEquals("one frame lost past the three buffers", 1, tracker.getLostFrames());
		tracker.next();
		assertEquals(0, tracker.getCompensation());
		// Only the 3 held frames can be given back, so -5 is cut to -3 and the buffer empties.
		tracker.setCompensation(-5);
		assertEquals("no more come early than are held", -3, tracker.getCompensation());
		assertTrue(tracker.isBufferEmpty());
	}

	@Test
	public void frameRateIsTheLastSecondsFramesAndSteadyAfterTwoSeconds() {
		FrameRateOptimizer optimizer = new FrameRateOptimizer();
		long t = 0;
		// A frame every 40 ms is 25 in any one second. Past 2000 ms at that rate, optimization
		// turns on.
		for (; t < 2100; t += 40) optimizer.addTimestamp(t);
		assertEquals(25, optimizer.getFrameRate());
		assertTrue(optimizer.optimizationEnabled());
		// A frame every 100 ms brings the rate to 10, and the change turns optimization off.
		for (; t < 3200; t += 100) optimizer.addTimestamp(t);
		assertEquals(10, optimizer.getFrameRate());
		assertFalse("the rate changed", optimizer.optimizationEnabled());
		optimizer.reset();
		assertEquals(0, optimizer.getFrameRate());
	}
}
