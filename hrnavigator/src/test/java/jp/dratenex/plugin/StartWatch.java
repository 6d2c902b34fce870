/*
 * Runs the watch plugin's service under Robolectric with native graphics and opens a host on it.
 * It then drives a Rig workout through four move and run steps, prints the watch values found in
 * the workout's preferences, and saves the host adapter's image as a PNG. The host is opened
 * before the workout starts and closed after the workout.
 */
package jp.dratenex.plugin;

import android.graphics.Bitmap;

import com.sonyericsson.extras.liveview.plugins.LiveViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import RenneTra.HRnavigator.Rig;

/**
 * The watch plugin's start (see the README): the plugin in the stand-in watch host beside a
 * running HrActivity workout; the last watch screen is written to target/watch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWatch {
	@Test
	public void start() throws Exception {
		// startCommand(0, 1) passes no flags and start id 1, and get() returns the created service
		// for the host to use.
		RenneTraService service = Robolectric.buildService(RenneTraService.class).create().startCommand(0, 1).get();
		LiveViewHost host = new LiveViewHost(service);
		host.open();
		Rig workout = new Rig();
		workout.launch();
		workout.start(150, 3);
		for (int i = 0; i < 4; i++) {
			workout.move(3, 3);
			Rig.run(1000);
		}
		// Each read defaults to "", so a key that was never written prints as an empty gap.
		System.out.println("watch shows: " + workout.prefs.getString("LiveViewCurHR", "") + " "
				+ workout.prefs.getString("LiveViewHRUnit", "") + ", "
				+ workout.prefs.getString("LiveViewDistance", "") + " "
				+ workout.prefs.getString("LiveViewDistUnit", "") + ", "
				+ workout.prefs.getString("LiveViewDuration", ""));
		// The image is read after the loop, so it holds the screen as it was after the last step.
		Bitmap screen = host.adapter().getImage();
		// The path is relative to the working directory, and FileOutputStream does not create the
		// target folder, so that folder must exist already.
		try (OutputStream out = new FileOutputStream("target/watch.png")) {
			// PNG is lossless, so the quality argument of 100 does not change the output.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/watch.png");
		workout.close();
		host.close();
	}
}
