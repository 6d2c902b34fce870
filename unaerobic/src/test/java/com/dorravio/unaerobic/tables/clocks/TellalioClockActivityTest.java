/*
 * Registers one camera with the shadow CameraManager, starts TellalioClockActivity and finds its
 * VideoView among the parent's children. It then calls the surface callbacks by hand, since no
 * real surface is created, which starts the measurement. The private HeartBeat field is read by
 * reflection so synthetic preview frames can be fed in. The test then checks the pulse posted on
 * the bus and shown in heartText, the torch state across stop and restart, and the stop event that
 * Back posts. listener keeps every pulse and stop in posted, in arrival order.
 */
package com.dorravio.unaerobic.tables.clocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.physic.HeartBeatEvent;
import com.dorravio.unaerobic.events.timer.ForceStopEvent;
import com.squareup.otto.Subscribe;
import com.tellalio.instantheartrate.dsp.HeartBeat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera as the pulse source: the measurement with the torch, and again after the screen comes back. */
@RunWith(RobolectricTestRunner.class)
public class TellalioClockActivityTest {
	private final List<Object> posted = new ArrayList<>();
	private final Object listener = new Object() {
		@Subscribe
		public void onHeartBeat(HeartBeatEvent event) {
			posted.add(event.getPulse());
		}

		@Subscribe
		public void onForceStop(ForceStopEvent event) {
			posted.add("stop");
		}
	};
	/**
	 * The test reads the torch state of camera "0" through this manager's shadow.
	 */
	private final CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
	private ActivityController<TellalioClockActivity> controller;

	@After
	public void close() {
		BusProvider.INST.getBus().unregister(listener);
		controller.pause().stop().destroy();
	}

	/** A preview frame at the fingertip's brightness, darker with each beat's blood. */
	private static byte[] frame(long ms, int bpm) {
		// The size of a 176×144 frame with a full luma plane and quarter-size chroma planes:
		// 25,344 luma bytes plus half as much again, 38,016 in all.
		byte[] frame = new byte[176 * 144 * 3 / 2];
		// Only the luma plane is filled, with 150 minus a sine of amplitude 6. Its period is 60000
		// / bpm ms, e.g. about 833 ms at 72 bpm.
		Arrays.fill(frame, 0, 176 * 144, (byte) (150 - Math.round(6 * Math.sin(2 * Math.PI * ms * bpm / 60000.0))));
		return frame;
	}

	private boolean torch() throws Exception {
		return shadowOf(cameras).getTorchMode("0");
	}

	@Test
	public void theCameraMeasuresThePulseWithTheTorchAndAgainAfterTheScreenComesBack() throws Exception {
		// The camera must exist before setup, when the activity looks for one.
		shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		controller = Robolectric.buildActivity(TellalioClockActivity.class, new Intent()).setup();
		TellalioClockActivity clock = controller.get();
		BusProvider.INST.getBus().register(listener);
		VideoView preview = null;
		for (int i = 0; i < clock.parent.getChildCount(); i++)
			if (clock.parent.getChildAt(i) instanceof VideoView) preview = (VideoView) clock.parent.getChildAt(i);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Every registered callback gets surfaceCreated, as a real surface would trigger; the idle
		// that follows runs what the activity posts in response.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		shadowOf(Looper.getMainLooper()).idle();
		Field field = TellalioClockActivity.class.getDeclaredField("hb");
		field.setAccessible(true);
		HeartBeat camera = (HeartBeat) field.get(clock);
		assertTrue(camera.isRunning());
		assertTrue(torch());

		// Twenty seconds of frames, one every 30 ms (667 in all), with timestamps starting at 1000
		// ms.
		for (long t = 0; t < 20000; t += 30) camera.addSample(frame(t, 72), 1000 + t);
		shadowOf(Looper.getMainLooper()).idle();
		int pulse = (Integer) posted.get(posted.size() - 1);
		// The detected pulse may differ from the generated 72 bpm by up to 3.
		assertEquals(72, pulse, 3);
		assertEquals(View.VISIBLE, clock.heartText.getVisibility());
		assertEquals(String.valueOf(pulse), clock.heartText.getText().toString());

		// Stopping the screen must release the camera and turn the torch off.
		controller.pause().stop();
		assertFalse(camera.isRunning());
		assertFalse(torch());
		controller.restart().resume();
		// The 100 ms step lets delayed restart work on the main looper run before the camera and
		// torch are checked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(camera.isRunning());
		assertTrue(torch());

		// Back is expected to post a ForceStopEvent as the last event on the bus.
		clock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("stop", posted.get(posted.size() - 1));
	}
}
