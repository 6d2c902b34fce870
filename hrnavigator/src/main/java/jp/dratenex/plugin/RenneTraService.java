/*
 * Draws workout data as 128×128 bitmaps and pushes them through mLiveViewAdapter. Values arrive as
 * shared preferences: startWork loads all of them, and onSharedPreferenceChangedExtended updates
 * one field at a time, usually setting dispStatus to -1. A Timer ticks every TIMER_PERIOD ms and
 * posts to a Handler, where status is compared with dispStatus and, on a mismatch, the screen for
 * that status is drawn. In run or pause, dispMode picks the run or lap screen, and the select
 * button toggles it. screenMode, startWork and stopWork start and stop the timer.
 */
package jp.dratenex.plugin;

import RenneTra.HRnavigator.MyPreferences;
import RenneTra.HRnavigator.R;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextPaint;

import com.sonyericsson.extras.liveview.plugins.AbstractPluginService;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class RenneTraService.
 */
public class RenneTraService extends AbstractPluginService {
	 
/** The timer. */
	private Timer timer = null;

	/** The handler. */
	private Handler handler = null;

	/** The keep screen. */
	private boolean keepScreen = false;

	/** The status. */
	private int status = 0;

	/** The countdown. */
	private int countdown = 0;

	/** The duration. */
	private String duration = "";

	/** The distance. */
	private String distance = "";

	/** The dist unit. */
	private String distUnit = "";

	/** The hr cur. */
	private String hrCur = "";

	/** The hr max. */
	private String hrMax = "";

	/** The hr ave. */
	private String hrAve = "";

	/** The hr unit. */
	private String hrUnit = "";

	/** The disp status. */
	private int dispStatus = -1;      // differ with status

	/** The lap time0. */
	private int lapTime0 = 0;

	/** The lap time1. */
	private int lapTime1 = 0;

	/** The lap time2. */
	private int lapTime2 = 0;

	/** The lap dist. */
	private String lapDist = "";

	/** The disp mode. */
	private int dispMode = 0;

	/** The lap progress. */
	private int lapProgress = 0;

	/** The lap count. */
	private int lapCount = 0;

	/** The auto off. */
	private int autoOff = 0;

	/** The hr color. */
	private int hrColor = 0x00FFFFFF;

	/** The Constant TIMER_PERIOD. */
	static final int TIMER_PERIOD = 250;


	/**
	 * Disp countdown.
	 */
	private void dispCountdown() {

		// Draws the countdown screen. Because the poll only redraws on a status change, this is
		// also called straight from the preference listener.
		TextPaint textPaint = new TextPaint(Paint.FAKE_BOLD_TEXT_FLAG);

		Bitmap bitmap;
		try {
			// If bitmap creation throws IllegalArgumentException, the method returns and no image
			// is sent for this call.
			bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
		} catch (IllegalArgumentException e) {
			return;
		}
		Canvas canvas = new Canvas(bitmap);

		// image background
		canvas.drawColor(Color.BLACK);

		// text
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
		// For example, a countdown of 3 draws " Ready ? 3" on one line at baseline y=74.
		canvas.drawText(String.format(" Ready ? %d", countdown), 4, 74, textPaint);

		// Sends the finished bitmap at offset 0,0 for this plugin id; every draw method ends this
		// way.
		mLiveViewAdapter.sendImageAsBitmap(mPluginId,0,0,bitmap);
	}


	/**
	 * Disp lap.
	 */
	private void dispLap() {
		// Draws the lap screen: the current lap time and a progress bar on top, up to two recorded
		// laps below, and the distance per lap at the bottom right.
		TextPaint textPaint = new TextPaint(Paint.FAKE_BOLD_TEXT_FLAG);
		Paint paint = new Paint();
		// A UTC calendar turns a count of seconds into hour, minute and second fields with no
		// local offset, so a duration reads as a clock time.
		Calendar cal = new GregorianCalendar(new SimpleTimeZone(0, "UTC"));

		textPaint.setAntiAlias(true);

		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
		} catch (IllegalArgumentException e) {
			return;
		}
		Canvas canvas = new Canvas(bitmap);

		// image background
		canvas.drawColor(Color.BLACK);

		// progress bar
		textPaint.setTextSize(30);
		textPaint.setColor(Color.rgb(80, 255, 160));
		// The lap times are seconds. The long literal keeps the millisecond product in long
		// arithmetic, e.g. 3725 becomes 3725000 ms and prints 01:02'05".
		cal.setTimeInMillis(lapTime0 * 1000L);
		canvas.drawText(String.format("%02d:%02d'%02d\"", cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)), 0, 38, textPaint);
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.run);
		canvas.drawBitmap(icon, 4, 44, new Paint());
		paint.setColor(Color.rgb(80, 128, 255));
		paint.setStyle(Paint.Style.FILL);
		// lapProgress is a percentage of the 104-pixel bar running from x=20 to x=124. For
		// example, 50 fills to 20 + 52 = 72, and 100 fills the whole outline drawn next.
		canvas.drawRect(20, 44, 20 + lapProgress * 104f / 100, 59, paint);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(20, 44, 124, 59, paint);

		// bottom lap
		textPaint.setTextSize(18);
		textPaint.setColor(Color.WHITE);

		// With lapCount n, the row at y=85 labels lapTime1 as lap n and the row at y=105 labels
		// lapTime2 as lap n-1. For example, n=7 shows [007] and then [006]. A row is drawn only
		// once that many laps exist.
		if (lapCount >= 1) {
			canvas.drawText(String.format("[%03d]", lapCount), 4, 85, textPaint);
			cal.setTimeInMillis(lapTime1 * 1000L);
			canvas.drawText(String.format("%02d:%02d'%02d\"", cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)), 54, 85, textPaint);
		}
		if (lapCount >= 2) {
			canvas.drawText(String.format("[%03d]", lapCount - 1), 4, 105, textPaint);
			cal.setTimeInMillis(lapTime2 * 1000L);
			canvas.drawText(String.format("%02d:%02d'%02d\"", cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)), 54, 105, textPaint);
		}

		String str = String.format("%s/lap", lapDist);
		// The measured width is subtracted so the text ends exactly at x=124.
		canvas.drawText(str, 124 - textPaint.measureText(str), 124, textPaint);

		mLiveViewAdapter.sendImageAsBitmap(mPluginId,0,0,bitmap);
	}


	/**
	 * Disp run.
	 */
	private void dispRun() {
		// Draws the run screen: heart rate with max and average, distance, and elapsed duration,
		// each with its own colour and size.
		TextPaint textPaint = new TextPaint(Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setAntiAlias(true);

		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
		} catch (IllegalArgumentException e) {
			return;
		}
		Canvas canvas = new Canvas(bitmap);

		// image background
		canvas.drawColor(Color.BLACK);

		// hear rate
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.hr2);
		canvas.drawBitmap(icon, 0, 20, new Paint());

		textPaint.setColor(hrColor);
		textPaint.setTextSize(40);
		// The current rate is right-aligned to end at x=96, so the unit drawn at x=100 follows it
		// whatever the digit count.
		canvas.drawText(hrCur, 96 - textPaint.measureText(hrCur), 42, textPaint);

		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14);
		canvas.drawText(hrUnit, 100, 40, textPaint);

		textPaint.setTextSize(15);
		canvas.drawText(String.format("Max %s  Ave %s", hrMax, hrAve), 4, 60, textPaint);

		// distance
		textPaint.setColor(Color.rgb(0, 255, 255));
		textPaint.setTextSize(24);
		// The distance uses the same right alignment at x=96, with its unit at x=100.
		canvas.drawText(distance, 96 - textPaint.measureText(distance), 90, textPaint);

		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14);
		canvas.drawText(distUnit, 100, 90, textPaint);

		// duration
		icon = BitmapFactory.decodeResource(getResources(), R.drawable.stopwatch);
		canvas.drawBitmap(icon, 0, 104, new Paint());
		textPaint.setColor(Color.rgb(80, 255, 160));
		textPaint.setTextSize(24);
		canvas.drawText(duration, 30, 124, textPaint);

		mLiveViewAdapter.sendImageAsBitmap(mPluginId,0,0,bitmap);
	}


	/**
	 * Disp stop.
	 */
	private void dispStop() {
		// Draws the idle screen: the 128-pixel app icon fills the background, with black
		// instruction text on top.
		TextPaint textPaint = new TextPaint(Paint.FAKE_BOLD_TEXT_FLAG);
		Paint paint = new Paint();

		Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);

		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon128);
		canvas.drawBitmap(icon, 0, 0, paint);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(20);
		canvas.drawText("   Wait for", 4, 44, textPaint);
		canvas.drawText("   workout", 4, 68, textPaint);
		canvas.drawText("to be started.", 4, 92, textPaint);

		mLiveViewAdapter.sendImageAsBitmap(mPluginId,0,0,bitmap);
	}


	/**
	 * Screen control.
	 *
	 * @param state the state
	 */
	private void screenControl(boolean state) {
		// true calls screenOn to keep the screen lit; false hands control back through
		// screenOnAuto.
		if (state) {
			mLiveViewAdapter.screenOn(mPluginId);
		} else {
			mLiveViewAdapter.screenOnAuto(mPluginId);
		}
	}


	/**
	 * Timer start.
	 *
	 * @return true, if successful
	 */
	private boolean timerStart() {
		// Only one timer runs at a time: if a timer already exists, nothing happens and the method
		// still returns true.
		if (timer == null) {
			// A Handler created this way binds to the calling thread's Looper, so the polling code
			// runs there and not on the Timer thread.
			handler = new Handler();
			// Each tick posts to this timer's own handler, which timerStop's clearing of the field
			// does not touch.
			final Handler tickHandler = handler;
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					tickHandler.post(new Runnable() {
						@Override
						public void run() {
							// polling
							if (status != dispStatus) {
								dispStatus = status;

								switch (dispStatus) {
								case MyPreferences.STATUS_LIVEVIEW_STOP:
									dispStop();
									break;
								case MyPreferences.STATUS_LIVEVIEW_COUNTDOWN:
									dispCountdown();
									break;
								case MyPreferences.STATUS_LIVEVIEW_RUN:
								case MyPreferences.STATUS_LIVEVIEW_PAUSE:
									// Run and pause share the same pair of screens: dispMode 0
									// draws the run summary and 1 the lap view. Any other value
									// draws nothing.
									switch (dispMode) {
									case 0:
										dispRun();
										break;
									case 1:
										dispLap();
										break;
									}
									break;
								}
							}
							// for screen off
							if (autoOff > 0) {
								autoOff--;
								if (autoOff == 0) {
									screenControl(false);
								}
							}
						}
					});
				}
			};
			// false gives a non-daemon timer thread. The first tick runs at once (delay 0), then
			// one follows every TIMER_PERIOD ms.
			timer = new Timer(false);
			timer.schedule(timerTask, 0, TIMER_PERIOD);
		}
		return true;
	}


	/**
	 * Timer stop.
	 */
	private void timerStop() {
		// cancel stops future ticks, but a Runnable already posted can still run once. Clearing
		// timer lets a later timerStart create a fresh one.
		if (timer != null) {
			timer.cancel();
			timer = null;
			handler = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#button(java.lang.String, boolean, boolean)
	 */
	@Override
	protected void button(String buttonType, boolean doublepress, boolean longpress) {
		// Select acts only during run or pause. It cycles dispMode 0, 1, 0 and resets dispStatus
		// so the newly chosen screen is drawn on the next tick.
		if (buttonType.equalsIgnoreCase("select")) {
			switch (status) {
			case MyPreferences.STATUS_LIVEVIEW_RUN:
			case MyPreferences.STATUS_LIVEVIEW_PAUSE:
				dispMode++;
				if (dispMode > 1) {
					dispMode = 0;
				}
				dispStatus = -1;
				break;
			}
		}
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#displayCaps(int, int)
	 */
	@Override
	protected void displayCaps(int width, int height) {
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#isSandboxPlugin()
	 */
	@Override
	protected boolean isSandboxPlugin() {
		return true;
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#onServiceConnectedExtended(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	protected void onServiceConnectedExtended(ComponentName className, IBinder service) {
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#onServiceDisconnectedExtended(android.content.ComponentName)
	 */
	@Override
	protected void onServiceDisconnectedExtended(ComponentName className) {
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#onSharedPreferenceChangedExtended(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	protected void onSharedPreferenceChangedExtended(SharedPreferences sharedPreferences, String key) {
		// A new status needs no dispStatus reset, because the changed status itself differs from
		// dispStatus at the next tick.
		if (key.equals("LiveViewStatus")) {
			status = sharedPreferences.getInt(key, 0);
		} else if (key.equals("LiveViewCounter")) {
			countdown = sharedPreferences.getInt(key, 0);
			dispCountdown();
		} else if (key.equals("LiveViewCurHR")) {
			hrCur = sharedPreferences.getString(key, "");
			dispStatus = -1;
		} else if (key.equals("LiveViewMaxHR")) {
			hrMax = sharedPreferences.getString(key, "");
			dispStatus = -1;
		} else if (key.equals("LiveViewAveHR")) {
			hrAve = sharedPreferences.getString(key, "");
			dispStatus = -1;
		} else if (key.equals("LiveViewHRColor")) {
			// The default colour matches the field's initial value and the one used in startWork.
			hrColor = sharedPreferences.getInt(key, 0x00FFFFFF);
			dispStatus = -1;
		} else if (key.equals("LiveViewHRUnit")) {
			hrUnit = sharedPreferences.getString(key, "bpm");
			dispStatus = -1;
		} else if (key.equals("LiveViewDuration")) {
			duration = sharedPreferences.getString(key, "");
			dispStatus = -1;
		} else if (key.equals("LiveViewDistUnit")) {
			distUnit = sharedPreferences.getString(key, "");
			dispStatus = -1;
		} else if (key.equals("LiveViewDistance")) {
			distance = sharedPreferences.getString(key, "");
			dispStatus = -1;
		} else if (key.equals("LiveViewKeepScreen")) {
			// The keep-screen setting takes effect at once and does not trigger a redraw.
			keepScreen = sharedPreferences.getBoolean(key, false);
			screenControl(keepScreen);
		} else if (key.equals("LiveViewLapTime0")) {
			lapTime0 = sharedPreferences.getInt(key, 0);
			dispStatus = -1;
		} else if (key.equals("LiveViewLapTime1")) {
			lapTime1 = sharedPreferences.getInt(key, 0);
			dispStatus = -1;
		} else if (key.equals("LiveViewLapTime2")) {
			lapTime2 = sharedPreferences.getInt(key, 0);
			dispStatus = -1;
		} else if (key.equals("LiveViewLapDist")) {
			lapDist = sharedPreferences.getString(key, "");
			dispStatus = -1;
		} else if (key.equals("LiveViewLapProgress")) {
			int progress = sharedPreferences.getInt(key, 0);
			// An equal value returns early, so dispStatus is not reset and no redraw follows. The
			// lap count below is handled the same way.
			if (progress == lapProgress) {
				return;
			}
			lapProgress = progress;
			dispStatus = -1;
		} else if (key.equals("LiveViewLapCount")) {
			int count = sharedPreferences.getInt(key, 0);
			if (count == lapCount) {
				return;
			}
			lapCount = count;
			dispStatus = -1;
			// A changed lap count requests a vibration only while running or paused.
			if (status == MyPreferences.STATUS_LIVEVIEW_RUN || status == MyPreferences.STATUS_LIVEVIEW_PAUSE) {
				mLiveViewAdapter.vibrateControl(mPluginId, 50, 1000);
			}
		}
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#onUnregistered()
	 */
	@Override
	protected void onUnregistered() throws RemoteException {
		// Unregistering runs the same teardown as stopPlugin.
		stopWork();
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#openInPhone(java.lang.String)
	 */
	@Override
	protected void openInPhone(String address) {
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#screenMode(int)
	 */
	@Override
	protected void screenMode(int mode) {
		// 1: screen on, 0: screen off
		switch (mode) {
		// Polling follows the screen: it resumes when the screen turns on and stops when it turns
		// off, so no images are drawn while it is dark.
		case 1:
			timerStart();
			break;
		case 0:
			timerStop();
			break;
		}
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#startPlugin()
	 */
	@Override
	protected void startPlugin() {
		startWork();
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#startWork()
	 */
	@Override
	protected void startWork() {
		// Every value is reloaded from the default shared preferences, so the display matches
		// whatever was written while the plugin was stopped.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		keepScreen = sharedPreferences.getBoolean("LiveViewKeepScreen", false);
		screenControl(keepScreen);

		status = sharedPreferences.getInt("LiveViewStatus", 0);
		countdown = sharedPreferences.getInt("LiveViewCounter", 0);
		hrCur = sharedPreferences.getString("LiveViewCurHR", "");
		hrMax = sharedPreferences.getString("LiveViewMaxHR", "");
		hrAve = sharedPreferences.getString("LiveViewAveHR", "");
		hrColor = sharedPreferences.getInt("LiveViewHRColor", 0x00FFFFFF);
		hrUnit = sharedPreferences.getString("LiveViewHRUnit", "bpm");
		duration = sharedPreferences.getString("LiveViewDuration", "");
		distUnit = sharedPreferences.getString("LiveViewDistUnit", "");
		distance = sharedPreferences.getString("LiveViewDistance", "");
		keepScreen = sharedPreferences.getBoolean("LiveViewKeepScreen", false);
		lapTime0 = sharedPreferences.getInt("LiveViewLapTime0", 0);
		lapTime1 = sharedPreferences.getInt("LiveViewLapTime1", 0);
		lapTime2 = sharedPreferences.getInt("LiveViewLapTime2", 0);
		lapProgress = sharedPreferences.getInt("LiveViewLapProgress", 0);
		lapCount = sharedPreferences.getInt("LiveViewLapCount", 0);
		lapDist = sharedPreferences.getString("LiveViewLapDist", "");

		// autoOff 0 disables the tick countdown, and dispStatus -1 makes the first tick draw the
		// screen for the loaded status.
		autoOff = 0;
		dispStatus = -1;

		timerStart();
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#stopPlugin()
	 */
	@Override
	protected void stopPlugin() {
		stopWork();
	}


	/* (non-Javadoc)
	 * @see com.sonyericsson.extras.liveview.plugins.AbstractPluginService#stopWork()
	 */
	@Override
	protected void stopWork() {
		// Polling stops first, then keepScreen is cleared so the screen goes back to automatic
		// control.
		timerStop();

		keepScreen = false;
		screenControl(keepScreen);
	}

}
