/*
 * Runs Optimizer end to end on made-up recordings. The recording method writes timestamp and value
 * CSV lines into a temporary folder. optimize is then run on one file and on a whole folder.
 * lastRates reads the last row of the .out.csv file that each run leaves beside its input. A
 * folder run is also expected to leave exactly one report_ file that names every recording in it.
 */
package com.tellalio.android.test.previewframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OptimizerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A recording as the app writes it: about 30 frames a second, each the negated luma sum of a fingertip with a pulse. */
	private File recording(String name, int bpm) throws IOException {
		// Seeding with the rate makes each recording's jitter the same on every run.
		Random jitter = new Random(bpm);
		List<String> lines = new ArrayList<String>();
		for (long t = 0; t < 25000; t += 33) {
			// Luma swings 6 levels around 150. At 72 bpm one period is 60000/72, about 833 ms, or
			// about 25 frames of 33 ms.
			double luma = 150 - 6 * Math.sin(2 * Math.PI * t * bpm / 60000.0);
			// Timestamps start at 5,000,000 and drift -3 to +3 ms off the 33 ms grid. The value is
			// -334 times the luma, rounded, so it is always negative.
			lines.add((5_000_000 + t + jitter.nextInt(7) - 3) + "," + (int) Math.round(-334 * luma));
		}
		File file = folder.newFile(name);
		Files.write(file.toPath(), lines);
		return file;
	}

	private static int[] lastRates(File recording) throws IOException {
		// The output path is the input path with .out.csv appended. Column 1 is the rate from raw
		// timestamps and column 3 the rate on the frame-rate grid.
		List<String> out = Files.readAllLines(new File(recording.getPath() + ".out.csv").toPath());
		assertEquals("old timestamp,old hr,new timestamp,new hr,rr,calculated frame rate,optimizer status", out.get(0));
		String[] last = out.get(out.size() - 1).split(",");
		return new int[] {Integer.parseInt(last[1]), Integer.parseInt(last[3])};
	}

	@Test
	public void aKnownPulseGivesItsRateInBothTimingsAndAFolderGetsItsReport() throws IOException {
		File single = recording("single.csv", 72);
		new Optimizer().optimize(single.getPath(), 30, 8);
		int[] rates = lastRates(single);
		assertEquals("raw timestamps", 72, rates[0], 2);
		assertEquals("on the frame-rate grid", 72, rates[1], 2);

		File dir = folder.newFolder("recordings");
		File slow = recording("recordings/slow.csv", 55);
		File fast = recording("recordings/fast.csv", 110);
		new Optimizer().optimize(dir.getPath(), 30, 8);
		assertEquals(55, lastRates(slow)[1], 2);
		// The faster pulse is allowed 3 bpm of error instead of 2.
		assertEquals(110, lastRates(fast)[1], 3);
		File[] reports = dir.listFiles((d, n) -> n.startsWith("report_"));
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()));
		assertTrue(report.contains(slow.getPath()) && report.contains(fast.getPath()));
	}
}
