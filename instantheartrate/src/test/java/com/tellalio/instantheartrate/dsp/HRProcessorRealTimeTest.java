package com.tellalio.instantheartrate.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HRProcessorRealTimeTest {
	private final HRProcessorRealTime processor = new HRProcessorRealTime();
	private final List<int[]> updates = new ArrayList<int[]>();
	private final List<Integer> validated = new ArrayList<Integer>();
	private long time = 0;

	{
		processor.setHrListener(new HRListener() {
			@Override
			public void onHRUpdate(int bpm, int goodMs, int beats) {
				updates.add(new int[] {bpm, goodMs, beats});
			}

			@Override
			public void onValidRR(long timeStamp, int msRR) {
			}

			@Override
			public void onValidatedRR(long timeStamp, int msRR) {
				validated.add(msRR);
			}
		});
	}

	/** Beats of the given interval, each one sine period sampled every 10 ms: a beat starts each period. */
	private void beats(int count, int rr) {
		for (int i = 0; i < count * rr / 10; i++, time += 10)
			processor.addSample(time, (int) Math.round(1000 * Math.sin(2 * Math.PI * (i * 10) / rr)));
	}

	private int[] last() {
		return updates.get(updates.size() - 1);
	}

	@Test
	public void steadyBeatsAddUpGoodSignalAndIrregularOnesStartItAgain() {
		beats(6, 800); // beats at 800 ... 4000 ms
		assertArrayEquals(new int[] {75, 3 * 800, 5}, last());
		assertEquals(3, validated.size());

		beats(2, 1200); // the beat after the first 1200 ms is half as long again as the one before
		assertArrayEquals(new int[] {0, 0, 7}, last());
		beats(2, 1200);
		assertArrayEquals(new int[] {50, 2 * 1200, 9}, last());

		beats(3, 250); // 240 a minute is out of range
		assertEquals(0, last()[1]);

		processor.reset();
		updates.clear();
		beats(2, 800);
		assertTrue("the first beat after a reset has no interval", updates.isEmpty());
		beats(1, 800);
		assertArrayEquals(new int[] {0, 0, 2}, last());
	}
}
