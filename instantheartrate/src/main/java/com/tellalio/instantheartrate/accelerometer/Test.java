/*
 * Runs the two-phase accelerometer test in a dialog-sized activity and uploads the result. The
 * first phase samples with the screen on under a full wake lock. When it completes, it asks the
 * user to turn the screen off and registers screen on/off receivers, and the screen-off broadcast
 * starts the second phase under a partial wake lock. Either outcome of the second phase stores
 * data_off (the readings, or an empty list) and calls publish, which uploads both series and shows
 * the end screen, whose button calls endTest. The receiver keeps isScreenOn current, and the phase
 * methods keep waitingForScreenOff current; together they decide whether screen-off samples count
 * and whether stopping the activity ends the test.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalio.instantheartrate.R;
import com.tellalio.android.common.Log;

import java.util.ArrayList;

public class Test extends Activity {
	private static final String LOG_TAG = "AccelerometerTest";
	private TextView instructions;
	private ProgressBar progress;
	private int progressMax;
	private Vibrator vibrator;
	private boolean waitingForScreenOff = false;
	private boolean isScreenOn = true;
	private Button abort;

	private Accelerometer accelerometer;

	private boolean receiversRegistered = false;

	private ArrayList<long[]> data_on;
	private ArrayList<long[]> data_off;

	/**
	 * Removes the receivers, stops sampling and sets the has-launched flag so the invitation is
	 * not offered again, then closes the activity.
	 */
	private void endTest() {
		Log.i(LOG_TAG, "endTest");
		removeScreenReceivers();
		accelerometer.stop();
		Config.get(getApplicationContext()).setHasLaunched(true);
		finish();
	}

	/**
	 * View updates are posted to the UI thread because some callers run elsewhere, such as the
	 * sampling timeout, which fires on a timer thread.
	 */
	private void increaseProgress(final int howMuch) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.incrementProgressBy(howMuch);
			}
		});
	}

	/**
	 * data_on is always set by this point, because only a completed screen-on phase leads to the
	 * screen-off phase, and only that phase calls publish.
	 */
	private void publish() {
		Log.i(LOG_TAG, "publish");
		setInstructions(getString(R.string.accelerometerTest_publishing));

		Uploader uploader = new Uploader();
		String json = uploader.compilePublish(data_on, data_off);
		Log.i(LOG_TAG, json);
		uploader.publish(json, "sensor");
		showTestEnd();
	}

	/**
	 * One receiver instance serves both filters, so the single unregisterReceiver call in
	 * removeScreenReceivers removes it for both actions.
	 */
	private void registerScreenReceivers() {
		Log.i(LOG_TAG, "registerScreenReceivers");
		Intent r = registerReceiver(broadcastReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		if (r == null)
			Log.e(LOG_TAG, "Could not register ACTION_SCREEN_OFF receiver");
		registerReceiver(broadcastReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_ON));
		if (r == null)
			Log.e(LOG_TAG, "Could not register ACTION_SCREEN_ON receiver");
		receiversRegistered = true;
	}

	/**
	 * If the receiver has already been removed, the exception from unregistering it is caught and
	 * printed.
	 */
	private void removeScreenReceivers() {
		Log.i(LOG_TAG, "removeScreenReceivers");
		if (receiversRegistered) {
			try {
				unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			Log.i(LOG_TAG, "Receivers not registered");
	}

	private void requestScreenOff() {
		Log.i(LOG_TAG, "requestScreenOff");
		setInstructions(getString(R.string.accelerometerTest_turnOff));
		waitingForScreenOff = true;
		registerScreenReceivers();
	}

	private void setInstructions(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instructions.setText(text);
			}
		});
	}

	/**
	 * Adding progressMax fills the bar no matter what it held before. The abort button then
	 * becomes a close button that ends the test.
	 */
	private void showTestEnd() {
		Log.i(LOG_TAG, "showTestEnd");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				increaseProgress(progressMax);
				setInstructions(getString(R.string.accelerometerTest_thankYou));
				abort.setText(R.string.accelerometerTest_close);
				abort.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						endTest();
					}
				});
			}
		});
	}

	/**
	 * Screen-off phase: 100 readings requested under a partial wake lock, with a 30-second
	 * timeout. Both completion and failure publish; failure sends an empty screen-off list.
	 */
	private void testScreenOff() {
		Log.i(LOG_TAG, "testScreenOff");
		waitingForScreenOff = false;
		accelerometer.startSampling(Config.SAMPLES_SCREEN_OFF,
				new AccelerometerTestListener() {
					@Override
					public void onNewData(long[] data) {
						Log.i(LOG_TAG, "- onNewData");
						// Samples must arrive while the screen is off
						if (isScreenOn) {
							// fail calls this listener's onTestFailed, which already removes the
							// receivers and publishes with empty screen-off data, and then the end
							// screen is shown once more here.
							accelerometer.fail();
							removeScreenReceivers();
							showTestEnd();
						}
						increaseProgress(1);
					}

					@Override
					public void onTestCompleted(ArrayList<long[]> data) {
						Log.i(LOG_TAG, "- onTestCompleted");
						removeScreenReceivers();
						data_off = data;
						vibrator.vibrate(1000);
						publish();
					}

					@Override
					public void onTestFailed() {
						Log.i(LOG_TAG, "- onTestFailed");
						removeScreenReceivers();
						data_off = new ArrayList<long[]>();
						vibrator.vibrate(1000);
						publish();
					}

					@Override
					public void onTestStarted() {
						Log.i(LOG_TAG, "- onTestStarted");
						setInstructions(getString(R.string.accelerometerTest_gathering));
					}
				}, PowerManager.PARTIAL_WAKE_LOCK,
				Config.TIMEOUT_SCREEN_OFF);
	}

	/**
	 * Screen-on phase. The bar first moves by 10 and then by one for each stored reading. Since
	 * 100 requested means 99 stored, it stands at 109 when the screen-off request appears and at
	 * 208 after the second phase. A failure here skips the upload and goes straight to the end
	 * screen.
	 */
	private void testScreenOn() {
		Log.i(LOG_TAG, "testScreenOn");

		increaseProgress(10);
		accelerometer.startSampling(Config.SAMPLES_SCREEN_ON,
				new AccelerometerTestListener() {

					@Override
					public void onNewData(long[] data) {
						Log.i(LOG_TAG, "- onNewData");
						increaseProgress(1);
					}

					@Override
					public void onTestCompleted(ArrayList<long[]> data) {
						Log.i(LOG_TAG, "- onTestCompleted");
						data_on = data;
						requestScreenOff();
					}

					@Override
					public void onTestFailed() {
						Log.i(LOG_TAG, "- onTestFailed");
						showTestEnd();
					}

					@Override
					public void onTestStarted() {
						Log.i(LOG_TAG, "- onTestStarted");
					}
				}, PowerManager.FULL_WAKE_LOCK, Config.TIMEOUT_SCREEN_ON);
	}

	/**
	 * A screen-off broadcast starts the second phase only while waitingForScreenOff is set.
	 * testScreenOff clears that flag, so later screen-off events during the phase do not restart
	 * sampling.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.i(LOG_TAG, "screenOff");
				isScreenOn = false;
				if (waitingForScreenOff)
					testScreenOff();
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.i(LOG_TAG, "screenOn");
				isScreenOn = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accelerometer_test_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		instructions = (TextView) findViewById(R.id.accelerometerTest_instruction);
		progress = (ProgressBar) findViewById(R.id.accelerometerTest_progress);
		abort = (Button) findViewById(R.id.accelerometerTest_cancel);

		// 300 leaves room for the first step of 10 plus two phases of 99 readings each.
		progressMax = 300;
		progress.setMax(progressMax);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		accelerometer = new Accelerometer(getApplicationContext());

		abort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endTest();
			}
		});

		testScreenOn();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Turning the screen off, which the screen-off phase asks for, stops the activity too.
		if (!waitingForScreenOff && isScreenOn)
			endTest();
	}
}
