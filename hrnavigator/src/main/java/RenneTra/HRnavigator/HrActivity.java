/*
 * Runs a heart-rate and GPS workout screen that shows live figures, records one sample per second
 * and exports the log when the workout ends. A workout is begun from the menu through
 * prepareWorkout, which opens the log, the GPS and the heart-rate sensor behind a progress dialog;
 * a sensor callback then dismisses the dialog and starts the workout, directly or after a
 * five-second countdown. Sensor callbacks write the current readings into shared fields, and a
 * worker thread started by startWorkout turns them into averages, laps and log samples. A
 * one-second timer on the UI thread handles the countdown, sensor timeouts, beeps and auto pause,
 * and redraws a panel only when its values changed. stopWorkout tears these down in order and
 * exports the log; a non-null workoutLog means a workout is recorded or awaiting a decision.
 */
package RenneTra.HRnavigator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class HrActivity extends MapActivity implements HRMonitor.onStatusChangedListener,GpsManager.onStatusChangedListener,View.OnClickListener,GestureDetector.OnGestureListener,NotifyDialog.onNotifyDialogListener{
	/**
	 * pauseStatus starts at -1 outside these three values, so the first setPauseStatus call after
	 * initVariables always takes effect.
	 */
	private static final int STATUS_STOP=0;
	private static final int STATUS_PAUSE=1;
	private static final int STATUS_RUN=2;
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	private static final String mapkey="YOUR_MAPS_API_KEY";
	/**
	 * Bar n stands for an intensity of 40+2n percent in updateHRM, so the 30 bars span 40 to 98
	 * percent; hrBarHId is indexed in the same loop and must have the same length.
	 */
	private static final int hrBarId[] =
	{
		R.id.imageView1,R.id.imageView2,R.id.imageView3,R.id.imageView4,R.id.imageView5,
		R.id.imageView6,R.id.imageView7,R.id.imageView8,R.id.imageView9,R.id.imageView10,
		R.id.imageView11,R.id.imageView12,R.id.imageView13,R.id.imageView14,R.id.imageView15,
		R.id.imageView16,R.id.imageView17,R.id.imageView18,R.id.imageView19,R.id.imageView20,
		R.id.imageView21,R.id.imageView22,R.id.imageView23,R.id.imageView24,R.id.imageView25,
		R.id.imageView26,R.id.imageView27,R.id.imageView28,R.id.imageView29,R.id.imageView30
	};
	private static final int hrBarHId[] =
	{
		R.id.imageView1h,R.id.imageView2h,R.id.imageView3h,R.id.imageView4h,R.id.imageView5h,
		R.id.imageView6h,R.id.imageView7h,R.id.imageView8h,R.id.imageView9h,R.id.imageView10h,
		R.id.imageView11h,R.id.imageView12h,R.id.imageView13h,R.id.imageView14h,R.id.imageView15h,
		R.id.imageView16h,R.id.imageView17h,R.id.imageView18h,R.id.imageView19h,R.id.imageView20h,
		R.id.imageView21h,R.id.imageView22h,R.id.imageView23h,R.id.imageView24h,R.id.imageView25h,
		R.id.imageView26h,R.id.imageView27h,R.id.imageView28h,R.id.imageView29h,R.id.imageView30h
	};
	/**
	 * Running log file in the app's private files directory, written during a workout and restored
	 * by onResume and the menu.
	 */
	private static final String WORKOUT_BIN="workout.bin";
	/**
	 * Lets the anonymous touch listener in onCreate reach this activity's onTouchEvent.
	 */
	private HrActivity my=this;
	private MyPreferences appProf=null;
	private HRMonitor hrMon=null;
	private GpsManager gpsManager=null;
	private Timer timer=null;
	private Handler hTimer=null;
	/**
	 * The worker clears thread when it exits and polls killThread, so both are read across
	 * threads.
	 */
	private volatile Thread thread=null;
	private volatile boolean killThread=false;
	private AlphaAnimation alphaAnimation=null;
	private ImageView hrIcon=null;
	private Coordinate prevCoord=null;
	private Coordinate curCoord=null;
	private int direction=-1;
	/**
	 * UI timer ticks since the last GPS fix and the last heartbeat; they start at 999 so speed and
	 * HR count as absent until a first reading.
	 */
	private int gpsTick=0;
	private int hbTick=0;
	/**
	 * Consecutive timer ticks with zero speed, used for auto pause.
	 */
	private int pauseTimer=0;
	private int hrColor=Color.rgb(0x7f, 0x7f, 0x7f);
	private WorkoutLog workoutLog=null;
	private MyViewFlipper flipper=null;
	private ProgressDialog progressDialog=null;
	private ProgressDialog countdownDialog=null;
	private Beeper beeper=null;
	private GestureDetector gd=null;
	/**
	 * elapsedTime counts only seconds spent in STATUS_RUN; duration counts every worker second,
	 * pauses included, and is negative during the countdown.
	 */
	private long elapsedTime=0;
	private long duration=0;
	private int pauseStatus=-1;
	/**
	 * Index 0 is the running lap's seconds, 1 the last finished lap, 2 the one before it.
	 */
	private int[] lapTimes=new int[3];
	/**
	 * Both are in km; nextlapDist is the total distance at which the running lap closes.
	 */
	private double autolapDist=0;
	private double nextlapDist=0;
	private int lapProgress=0;
	private int lapCount=0;
	/**
	 * The Disp fields hold the values last drawn, so the timer redraws a panel only when one of
	 * its values changed.
	 */
	private int hrCur,hrMax,hrAve,hrCurDisp,hrMaxDisp,hrAveDisp;
	private int myHrMax,myHrMin;
	private double hrAveTotal,vAveTotal;
	private double vMax,vAve,vCur,vAveDisp,vCurDisp,vMaxDisp;
	private double distance,distDisp;
	private int altCur;
	private MyMapView mapView=null;
	private OverlayView overlayView=null;
	private long timeDisp;
	private int lapTimeDisp;
	/**
	 * True between prepareView and unprepareView; most update methods skip widget writes while
	 * false.
	 */
	private boolean viewPrepared=false;
	
	
	/**
	 * Returns the percent of heart-rate reserve with integer truncation, e.g. myHrMin 60, myHrMax
	 * 190, hr 125 gives 100*65/130 = 50; readings below 20 give 0.
	 */
	private int getExerciseIntensity(int hr){
		int ex=0;
		if (hr>=20) ex=100*(hr-myHrMin)/(myHrMax-myHrMin);
		return ex;
	}
	
	
	// Timer start/stop
	private boolean timerStart(){
		// The Handler binds to the calling thread's looper, so each Timer tick posts its body to
		// the UI thread where widgets and dialogs may be touched.
		hTimer=new Handler();
		TimerTask task=new TimerTask(){
			public void run() {
				hTimer.post(new Runnable(){
					public void run() {
						// startCountdown sets duration to -6, so ticks show 5, 4, 3, 2, 1 while
						// stepping duration up to -1, and the next tick dismisses the dialog and
						// starts the workout with duration reset to 0.
						if (countdownDialog!=null){
							if (duration<-1){
								appProf.setLiveViewCounter((int)(-duration-1));
								countdownDialog.setMessage(String.format(getString(R.string.msg_are_you_ready), -duration-1));
								duration++;
							}else if (duration==-1) {
								countdownDialog.dismiss();
								countdownDialog=null;
								duration=0;
								startWorkout();
							}
						}
						// Three ticks without a fix from onStatusChanged zero the current speed.
						gpsTick++;
						if (gpsTick>=3){
							vCur=0;
						}
						// onHrStatusChanged resets hbTick on each beat; while beats are recent the
						// icon flashes once per tick.
						hbTick++;
						if (hbTick>=10){ // no beat for 10 ticks
							hrCur=0; // HR becomes N/A
						}else if (alphaAnimation!=null){
							hrIcon.clearAnimation();
							hrIcon.startAnimation(alphaAnimation); // HR icon flash
						}
						// Compares current HR with zone 0 of the log: below the lower bound the
						// beeper gets period 1000, within the bounds 0, above the upper bound 500.
						if (beeper!=null&&hrCur!=0){
							if (hrCur<workoutLog.lower[0]) beeper.setPeriod(1000); // low beat
							else if (hrCur<=workoutLog.upper[0]) beeper.setPeriod(0); // mute
							else beeper.setPeriod(500); // high beat
						}
						// In auto mode any nonzero speed resumes at once, while three consecutive
						// zero-speed ticks are needed to pause.
						if (appProf.autoStartStop){
							if (vCur!=0) {
								pauseTimer=0;
								if (pauseStatus==STATUS_PAUSE) setPauseStatus(STATUS_RUN);
							}else{
								pauseTimer++;
								if (pauseStatus==STATUS_RUN&&pauseTimer>=3) setPauseStatus(STATUS_PAUSE);
							}
						}
						if (elapsedTime!=timeDisp) {
							timeDisp=elapsedTime;
							updateTIME();
						}
						if ((vCur!=vCurDisp)||(vMax!=vMaxDisp)||(vAve!=vAveDisp)){
							vCurDisp=vCur;
							vMaxDisp=vMax;
							vAveDisp=vAve;
							updateVEL();
						}
						if ((hrCur!=hrCurDisp)||(hrMax!=hrMaxDisp)||(hrAve!=hrAveDisp)){
							hrCurDisp=hrCur;
							hrMaxDisp=hrMax;
							hrAveDisp=hrAve;
							updateHRM();
						}
						if (distance!=distDisp){
							distDisp=distance;
							updateDIST();
						}
						if (lapTimes[0]!=lapTimeDisp){
							lapTimeDisp=lapTimes[0];
							updateLAP();
						}
						// curCoord is never null here because initVariables creates it in
						// onCreate.
						if (overlayView!=null) overlayView.setGeoInfo((int)duration, curCoord.latitude, curCoord.longitude,
								distance, vCur, direction, lapCount, lapTimes[1], hrColor);
					}
				});
				
			}
		};
		timer=new Timer(false);
		// First tick runs at once, then every 1000 ms.
		timer.schedule(task, 0, 1000);
		return true;
	}
	
	private void timerStop() {
		if (timer!=null) {
			timer.cancel();
			timer=null;
			hTimer=null;
		}
	}

	private void unprepareHRM() {
		if (hrMon!=null){
			hrMon.closeHRM();
			hrMon=null;
		}
	}

	private void unprepareGPS() {
		if (gpsManager!=null){
			gpsManager.closeGPS();
			gpsManager=null;
		}
	}
	
	// Stop workout
	private boolean stopWorkout(){
		// Pausing first stops the worker from counting run time; the thread is killed before
		// saveLog because the worker calls workoutLog.putLog and saveLog sets workoutLog to null.
		setPauseStatus(STATUS_PAUSE);
		killThread();
		unprepareHRM();
		unprepareGPS();
		if (beeper!=null){
			beeper.stop();
			beeper=null;
		}
		saveLog();
		// STOP is set only after the log is exported, and the timer, which redraws and touches
		// workoutLog in the beeper branch, is cancelled last.
		setPauseStatus(STATUS_STOP);
		timerStop();
		return true;
	}
	
	/**
	 * Asks for confirmation before stopWorkout ends and exports the running workout.
	 */
	private void stopWorkoutDlg(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle(R.string.msg_close_workout);
		dialog.setMessage(R.string.msg_close_workout_prompt);
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener (){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopWorkout();
			}
		});
		dialog.setNegativeButton("No",(DialogInterface.OnClickListener) null);
		dialog.create();
		dialog.show();
	}

	private void discardLog(){
		if (workoutLog!=null){
			workoutLog.discardLog();
			workoutLog=null;
		}
	}
	
	/**
	 * Drops the recorded workout without exporting it.
	 */
	private boolean discardWorkout(){
		discardLog();
		return true;
	}
	
	/**
	 * Exports to <external storage>/<app_name>-YYYYMMDD-n using the first n from 1 whose .hrm file
	 * does not exist. getYear counts from 1900 and getMonth from 0, hence the offsets. If every n
	 * up to 9998 exists, the last name is used. Only the base name is passed to exportHRM. An
	 * empty log is not exported but is still dropped.
	 */
	private void saveLog() {
		if (workoutLog!=null){
			if (workoutLog.getNumSamples()>0){
				String outHRM="";
				for (int n=1;n<9999;n++) {
					outHRM=String.format("%s/%s-%04d%02d%02d-%d",
							Environment.getExternalStorageDirectory(),
							getString(R.string.app_name),
							workoutLog.startTime.getYear()+1900,
							workoutLog.startTime.getMonth()+1,
							workoutLog.startTime.getDate(), n);
					File hrmFile=new File(outHRM+".hrm");
					if (!hrmFile.exists()) break;
				}
				workoutLog.exportHRM(this, outHRM, appProf.exportFormat);
			}
			// Cleared even when nothing was exported, since workoutLog being null is what marks
			// that no workout is open.
			workoutLog=null;
		}
	}

	/**
	 * Does nothing when the status is unchanged; otherwise sets the start/stop button image and
	 * clickability and mirrors the status to the live view. In auto mode the button is never
	 * clickable because the timer drives pause and run.
	 */
	private void setPauseStatus(int value) {
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout1);
		ImageButton button=(ImageButton) layout.findViewById(R.id.btnStartStop);

		if (pauseStatus!=value){
			pauseStatus=value;
			switch(pauseStatus){
			case STATUS_STOP:
				button.setImageResource(appProf.autoStartStop?R.drawable.auto1:R.drawable.stop1);
				button.setClickable(false);
				appProf.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_STOP);
				break;
			case STATUS_PAUSE:
				if (appProf.autoStartStop){
					button.setImageResource(R.drawable.auto);
					button.setClickable(false);
				}else{
					button.setImageResource(R.drawable.play);
					button.setClickable(true);
				}
				appProf.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_PAUSE);
				break;
			case STATUS_RUN:
				if (appProf.autoStartStop){
					button.setImageResource(R.drawable.pause1);
					button.setClickable(false);
				}else{
					button.setImageResource(R.drawable.pause);
					button.setClickable(true);
				}
				appProf.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_RUN);
				break;
			}
		}
	}

	/**
	 * Restores the saved panel order, moving the panel chosen by dispH to position 0, then dispM
	 * to 1 and dispL to 2.
	 */
	private void prepareLayout(){
		int[] disp=new int[3];
		disp[0]=appProf.dispH;
		disp[1]=appProf.dispM;
		disp[2]=appProf.dispL;
		for(int n=0;n<3;n++) changeLayoutPos(n, disp[n]);
	}
	
	/**
	 * Indices 0 to 3 select the HR, speed, distance and timer panels and are clamped to that
	 * range. The panel at src is moved to position dst, the one then first gets the large text and
	 * its shortcut button hidden, and dispH, dispM and dispL are rewritten from the resulting
	 * order, so the saved preferences always match the layout.
	 */
	private void changeLayoutPos(int dst,int src){
		int layout[]=new int[]{R.id.layoutHr, R.id.layoutVel, R.id.layoutDist, R.id.layoutTimer}; 

		// remove src
		if (src<0) src=0;
		else if (src>3) src=3;
		// For example changeLayoutPos(0, 2) takes the distance panel out and reinserts it as the
		// first child, shifting the others down one place.
		LinearLayout layout0=(LinearLayout) findViewById(R.id.linearLayout3);
		LinearLayout childLayout=(LinearLayout)layout0.findViewById(layout[src]);
		layout0.removeView(childLayout);

		// add src to dst
		if (dst<0) dst=0;
		else if (dst>3) dst=3;
		layout0.addView(childLayout,dst,new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// adjust text size
		switch(layout0.getChildAt(0).getId()){
		case R.id.layoutVel: // velocity at 1st pos of linear layout
			appProf.dispH=1;
			((TextView) layout0.findViewById(R.id.textView2)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView9)).setTextSize(96);
			((TextView) layout0.findViewById(R.id.textView17)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView21)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView18)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.linearLayout1)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.linearLayout2)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnHR)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnVel)).setVisibility(View.INVISIBLE);
			((ImageButton)findViewById(R.id.btnDist)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnTime)).setVisibility(View.VISIBLE);
			break;
		case R.id.layoutDist:
			appProf.dispH=2;
			((TextView) layout0.findViewById(R.id.textView2)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView9)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView17)).setTextSize(70);
			((TextView) layout0.findViewById(R.id.textView21)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView18)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.linearLayout1)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.linearLayout2)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnHR)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnVel)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnDist)).setVisibility(View.INVISIBLE);
			((ImageButton)findViewById(R.id.btnTime)).setVisibility(View.VISIBLE);
			break;
		// Only with the HR panel on top are linearLayout1 and the intensity text in textView18
		// shown.
		case R.id.layoutHr:
			appProf.dispH=0;
			((TextView) layout0.findViewById(R.id.textView2)).setTextSize(96);
			((TextView) layout0.findViewById(R.id.textView9)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView17)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView21)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView18)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.linearLayout1)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.linearLayout2)).setVisibility(View.INVISIBLE);
			((ImageButton)findViewById(R.id.btnHR)).setVisibility(View.INVISIBLE);
			((ImageButton)findViewById(R.id.btnVel)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnDist)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnTime)).setVisibility(View.VISIBLE);
			break;
		case R.id.layoutTimer:
			appProf.dispH=3;
			((TextView) layout0.findViewById(R.id.textView2)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView9)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView17)).setTextSize(40);
			((TextView) layout0.findViewById(R.id.textView21)).setTextSize(50);
			((TextView) layout0.findViewById(R.id.textView18)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.linearLayout1)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.linearLayout2)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnHR)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnVel)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnDist)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.btnTime)).setVisibility(View.INVISIBLE);
			break;			
		}
		switch(layout0.getChildAt(1).getId()){
		case R.id.layoutVel: appProf.dispM=1; break;
		case R.id.layoutDist: appProf.dispM=2; break;
		case R.id.layoutTimer: appProf.dispM=3; break;
		case R.id.layoutHr: appProf.dispM=0; break;
		}
		switch(layout0.getChildAt(2).getId()){
		case R.id.layoutVel: appProf.dispL=1; break;
		case R.id.layoutDist: appProf.dispL=2; break;
		case R.id.layoutTimer: appProf.dispL=3; break;
		case R.id.layoutHr: appProf.dispL=0; break;
		}
		
	}
	
	/**
	 * Units 0 and 1 show speed in km/h and mph, 2 and 3 show pace per km and per mile; miles use a
	 * factor of 1.6.
	 */
	private void updateVEL(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout1);
		Calendar cal=new GregorianCalendar(new SimpleTimeZone(0,"UTC"));
		if (layout!=null&&viewPrepared){
			switch(appProf.unitForVelocity){
			case 0:
				((TextView) layout.findViewById(R.id.textView10)).setText("km/h");
				((TextView) layout.findViewById(R.id.textView25)).setText("km/h");
				((TextView) layout.findViewById(R.id.textView9)).setText(String.format("%.1f", vCur));
				((TextView) layout.findViewById(R.id.textView28)).setText(String.format("%.1f", vCur));
				((TextView) layout.findViewById(R.id.textView13)).setText(String.format("%.1fkm/h", vMax));
				((TextView) layout.findViewById(R.id.textView15)).setText(String.format("%.1fkm/h", vAve));
				break;
			case 1:
				((TextView) layout.findViewById(R.id.textView10)).setText("mph");
				((TextView) layout.findViewById(R.id.textView25)).setText("mph");
				((TextView) layout.findViewById(R.id.textView9)).setText(String.format("%.1f", vCur/1.6));
				((TextView) layout.findViewById(R.id.textView28)).setText(String.format("%.1f", vCur/1.6));
				((TextView) layout.findViewById(R.id.textView13)).setText(String.format("%.1fmph", vMax/1.6));
				((TextView) layout.findViewById(R.id.textView15)).setText(String.format("%.1fmph", vAve/1.6));
				break;
			case 2:
				((TextView) layout.findViewById(R.id.textView10)).setText("/km");
				((TextView) layout.findViewById(R.id.textView25)).setText("/km");
				if (vCur<=0) {
					((TextView) layout.findViewById(R.id.textView9)).setText("N/A'");
					((TextView) layout.findViewById(R.id.textView28)).setText("N/A'");
				}else{
					// Pace is 3600/speed seconds per unit, capped at 5999 s and split into minutes
					// and seconds through a UTC calendar, e.g. 12 km/h gives 300 s shown as 5'00".
					double limit=5999.0;
					double t=3600.0/vCur;
					if (t>limit) t=limit; 
					cal.setTimeInMillis((long)(t*1000.0));
					((TextView) layout.findViewById(R.id.textView9)).setText(String.format("%d'%02d\"",
							cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND)));
					((TextView) layout.findViewById(R.id.textView28)).setText(String.format("%d'%02d\"",
							cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND)));
				}
				if (vMax<=0){
					((TextView) layout.findViewById(R.id.textView13)).setText(String.format("NA'/km"));
				}else{
					double limit=5999.0;
					double t=3600.0/vMax;
					if (t>limit) t=limit;
					cal.setTimeInMillis((long)(t*1000.0));
					((TextView) layout.findViewById(R.id.textView13)).setText(String.format("%d'%02d\"/km",
							cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND)));
				}
				if (vAve<=0) {
					((TextView) layout.findViewById(R.id.textView15)).setText(String.format("NA'/km"));
				}else{			
					double limit=5999.0;
					double t=3600.0/vAve;
					if (t>limit) t=limit;
					cal.setTimeInMillis((long)(t*1000.0));
					((TextView) layout.findViewById(R.id.textView15)).setText(String.format("%d'%02d\"/km",
							cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND)));
				}
				break;
			case 3:
				((TextView) layout.findViewById(R.id.textView10)).setText("/mile");
				((TextView) layout.findViewById(R.id.textView25)).setText("/mile");
				if (vCur<=0) {
					((TextView) layout.findViewById(R.id.textView9)).setText("N/A'");
					((TextView) layout.findViewById(R.id.textView28)).setText("N/A'");
				}else{
					double limit=5999.0;
					double t=3600.0/(vCur/1.6);
					if (t>limit) t=limit; 
					cal.setTimeInMillis((long)(t*1000.0));
					((TextView) layout.findViewById(R.id.textView9)).setText(String.format("%d'%02d\"",
							cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND)));
					((TextView) layout.findViewById(R.id.textView28)).setText(String.format("%d'%02d\"",
							cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND)));
				}
				if (vMax<=0){
					((TextView) layout.findViewById(R.id.textView13)).setText(String.format("NA'/mile"));
				}else{
					double limit=5999.0;
					double t=3600.0/(vMax/1.6);
					if (t>limit) t=limit;
					cal.setTimeInMillis((long)(t*1000.0));
					((TextView) layout.findViewById(R.id.textView13)).setText(String.format("%d'%02d\"/mile",
							cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND)));
				}
				if (vAve<=0) {
					((TextView) layout.findViewById(R.id.textView15)).setText(String.format("NA'/mile"));
				}else{			
					double limit=5999.0;
					double t=3600.0/(vAve/1.6);
					if (t>limit) t=limit;
					cal.setTimeInMillis((long)(t*1000.0));
					((TextView) layout.findViewById(R.id.textView15)).setText(String.format("%d'%02d\"/mile",
							cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND)));
				}
				break;
			}
		}
	}

	/**
	 * Distance is kept in km and shown with three decimals, divided by 1.6 for the two mile units;
	 * any other unit value returns without changes. The live view is updated even while the
	 * widgets are not prepared.
	 */
	private void updateDIST(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout1);
		if (layout!=null){
			String v="";
			int resource=0;
			switch(appProf.unitForVelocity){
			case 1: // mile
			case 3:
				v=String.format("%.3f", distance/1.6);
				resource=R.string.name_unit_mile;
				break;
			case 0: // km
			case 2:
				v=String.format("%.3f", distance);
				resource=R.string.name_unit_km;
				break;
			default:
				return;
			}
			if (viewPrepared){
				((TextView) layout.findViewById(R.id.textView19)).setText(getString(resource));
				((TextView) layout.findViewById(R.id.textView27)).setText(getString(resource));
				((TextView) layout.findViewById(R.id.textView17)).setText(v);
				((TextView) layout.findViewById(R.id.textView29)).setText(v);
			}
			appProf.setLiveViewDistUnit(getString(resource));
			appProf.setLiveViewDistance(v);
		}
	}
	/**
	 * Pushes lap state only to the live view; the widgets are not touched here.
	 */
	private void updateLAP() {
		appProf.setLiveViewLapTime0(lapTimes[0]);
		appProf.setLiveViewLapTime1(lapTimes[1]);
		appProf.setLiveViewLapTime2(lapTimes[2]);
		appProf.setLiveViewLapProgress(lapProgress);
		appProf.setLiveViewLapCount(lapCount);
	}
	
	/**
	 * Formats elapsedTime through a UTC calendar, e.g. 3725 s gives 01:02'05"; the live view gets
	 * the text even while viewPrepared is false.
	 */
	private void updateTIME(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout1);
		Calendar cal=new GregorianCalendar(new SimpleTimeZone(0,"UTC"));
		cal.setTimeInMillis(elapsedTime*1000);
		String dur=String.format("%02d:%02d'%02d\"",
				cal.get(Calendar.HOUR),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
		if (viewPrepared) {
			((TextView) layout.findViewById(R.id.textView21)).setText(dur);
			((TextView) layout.findViewById(R.id.textView23)).setText(dur);
		}
		appProf.setLiveViewDuration(dur);
	}

	/**
	 * Unlike the other update methods, widgets are written here without checking viewPrepared.
	 * Zone bounds are converted to intensities so bars can be coloured by zone.
	 */
	private void updateHRM(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.layout1);
		int ex=getExerciseIntensity(hrCur);
		int z1=getExerciseIntensity(appProf.zone1);
		int z2=getExerciseIntensity(appProf.zone2);
		int z3=getExerciseIntensity(appProf.zone3);
		int z4=getExerciseIntensity(appProf.zone4);
		if (layout!=null){
			TextView textView1=(TextView) layout.findViewById(R.id.textView1);
			TextView textView31=(TextView) layout.findViewById(R.id.textView31);
			if (appProf.unitForHR==0){
				textView1.setText("bpm");
				textView31.setText("bpm");
				appProf.setLiveViewHRUnit("bpm");
			}else{
				textView1.setText("%    ");
				textView31.setText("%");
				appProf.setLiveViewHRUnit("%");
			}
			for(int n=0;n<hrBarId.length;n++){
				ImageView barView =(ImageView) layout.findViewById(hrBarId[n]);
				ImageView barHView=(ImageView) layout.findViewById(hrBarHId[n]);
				// A bar is lit when its percent is below the current intensity, e.g. intensity 63
				// lights bars 0 to 11 (40 to 62 percent), each coloured by the zone band its
				// percent falls in.
				int per=n*2+40;
				int icon,icon_h;
				if (per<ex) {
					if (per<z4)      	  { icon=R.drawable.bar_;  icon_h=R.drawable.bar_h; }
					else if (per<z3)      { icon=R.drawable.bar0;  icon_h=R.drawable.bar0h; }
					else if (per<z2)      { icon=R.drawable.bar1;  icon_h=R.drawable.bar1h; }
					else if (per<z1)      { icon=R.drawable.bar2;  icon_h=R.drawable.bar2h; }
					else                  { icon=R.drawable.bar4;  icon_h=R.drawable.bar4h; }
				}else{
					icon=R.drawable.bar9; icon_h=R.drawable.bar9h;
				}
				barView.setImageResource(icon);
				barHView.setImageResource(icon_h);
			}
			// The chain treats zone4 as the lowest bound and zone1 as the highest; a current HR of
			// 0 falls in the grey case whenever zone4 is positive.
			hrColor=
				( hrCur      <appProf.zone4) ?Color.rgb(0x7f, 0x7f, 0x7f): // none
				((hrCur>=appProf.zone4)&&(hrCur<appProf.zone3)) ?Color.rgb(0x00, 0x00, 0xff): // zone1 blue
				((hrCur>=appProf.zone3)&&(hrCur<appProf.zone2)) ?Color.rgb(0x00, 0xff, 0x00): // zone2 green
				((hrCur>=appProf.zone2)&&(hrCur<appProf.zone1)) ?Color.rgb(0xff, 0xff, 0x00): // zone3 yellow
				(hrCur>=appProf.zone1) ?Color.rgb(0xff, 0x00, 0x00): // zone4 red
				Color.rgb(0x7f,0x7f,0x7f);
			appProf.setLiveViewHRColor(hrColor);
			if (hrCur>0){
				if (appProf.unitForHR==0){ // bpm
					((TextView) layout.findViewById(R.id.textView2)).setText(String.format("%d",hrCur));
					((TextView) layout.findViewById(R.id.textView32)).setText(String.format("%d",hrCur));
					((TextView) layout.findViewById(R.id.textView2)).setTextColor(hrColor);
					((TextView) layout.findViewById(R.id.textView18)).setText(String.format("%d%%",ex));
					appProf.setLiveViewCurHR(String.format("%d",hrCur));
				}else{//%
					((TextView) layout.findViewById(R.id.textView2)).setText(String.format("%d",ex));
					((TextView) layout.findViewById(R.id.textView32)).setText(String.format("%d",ex));
					((TextView) layout.findViewById(R.id.textView2)).setTextColor(hrColor);
					((TextView) layout.findViewById(R.id.textView18)).setText(String.format("%dbpm",hrCur));
					appProf.setLiveViewCurHR(String.format("%d",ex));
				}
			}else{
				((TextView) layout.findViewById(R.id.textView2)).setText("N/A");
				((TextView) layout.findViewById(R.id.textView32)).setText("N/A");
				((TextView) layout.findViewById(R.id.textView2)).setTextColor(hrColor);
				((TextView) layout.findViewById(R.id.textView18)).setText("");
				appProf.setLiveViewCurHR("N/A");
			}
			// With the percent unit, maximum and average are also shown as intensities.
			if (appProf.unitForHR==0){
				((TextView) layout.findViewById(R.id.textView5)).setText(String.format("%dbpm",hrMax));
				appProf.setLiveViewMaxHR(String.format("%d",hrMax));
			}else{
				((TextView) layout.findViewById(R.id.textView5)).setText(String.format("%d%%",getExerciseIntensity(hrMax)));
				appProf.setLiveViewMaxHR(String.format("%d",getExerciseIntensity(hrMax)));
			}
			if (appProf.unitForHR==0){
				((TextView) layout.findViewById(R.id.textView7)).setText(String.format("%dbpm",hrAve));
				appProf.setLiveViewAveHR(String.format("%d",hrAve));
			}else{
				((TextView) layout.findViewById(R.id.textView7)).setText(String.format("%d%%",getExerciseIntensity(hrAve)));
				appProf.setLiveViewAveHR(String.format("%d",getExerciseIntensity(hrAve)));
			}
		}
	}

	/**
	 * Manual mode runs at once; auto mode starts paused and waits for the timer to see speed.
	 */
	private boolean startWorkout(){
		if (workoutLog!=null) workoutLog.startLog();
		if (!appProf.autoStartStop) setPauseStatus(STATUS_RUN);
		else setPauseStatus(STATUS_PAUSE);
		startThread();
		return true;
	}
	
	/**
	 * The dialog shows 5 here, and duration -6 lets the timer count down to 1 and start the
	 * workout at -1.
	 */
	private void startCountdown(){
		appProf.setLiveViewCounter(5);
		appProf.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_COUNTDOWN);
		countdownDialog=new ProgressDialog(this);
		countdownDialog.setTitle(R.string.msg_start_workout);
		countdownDialog.setMessage(String.format(getString(R.string.msg_are_you_ready), 5));
		countdownDialog.setIndeterminate(false);
		countdownDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		countdownDialog.setCancelable(false);
		countdownDialog.show();
		duration=-6;
	}
	
	/**
	 * initVariables runs first so the log header gets fresh HR limits; the log is created before
	 * the sensors are opened because their callbacks can start the worker, which writes to
	 * workoutLog; the timer starts last.
	 */
	private boolean prepareWorkout() {
		initVariables();
		if (appProf.enableSound) beeper=new Beeper();
		if (overlayView!=null) overlayView.reset();
		setPauseStatus(STATUS_STOP);
		resetElapsedTimer();
		prepareLog();
		prepareGPS();
		prepareHRM();
		updateTIME();
		updateHRM();
		updateVEL();
		updateDIST();
		updateLAP();
		timerStart();
		return true;
	}

	/**
	 * The dialog blocks the screen until a sensor callback dismisses it; it becomes cancelable
	 * only after EVENT_CONNECT, and cancelling stops the workout. With HRM disabled a plain
	 * HRMonitor is opened with an empty name.
	 */
	private void prepareHRM() {
		progressDialog=new ProgressDialog(this);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				stopWorkout();
			}
		});
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(this.getString(R.string.msg_connect_hrm));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
		if (appProf.enableHRM){
			hrMon=new HRMPolar();
			hrMon.setStatusChangedListener(this);
			hrMon.openHRM("Polar iWL");
		}else{
			hrMon=new HRMonitor();
			hrMon.setStatusChangedListener(this);
			hrMon.openHRM("");
		}
	}

	/**
	 * Without GPS no manager exists, so the first heart-rate reading starts the workout.
	 */
	private void prepareGPS() {
		if (appProf.enableGPS){
			gpsManager=new GpsManagerGps((LocationManager)getSystemService(LOCATION_SERVICE));
			gpsManager.setStatusChangedListener(this);
			gpsManager.openGPS(1000);
		}
	}

	/**
	 * Zone 0 bounds come from upper1 and lower1 and drive the beeper; hrZones holds the maximum HR
	 * followed by zone1 to zone4. The log goes to the same file that onResume and the menu
	 * restore.
	 */
	private void prepareLog() {
		workoutLog=new WorkoutLog();
		workoutLog.upper[0]=appProf.upper1;
		workoutLog.lower[0]=appProf.lower1;
		workoutLog.upper[1]=0;
		workoutLog.lower[1]=0;
		workoutLog.upper[2]=0;
		workoutLog.lower[2]=0;
		workoutLog.upperTH=0;
		workoutLog.lowerTH=0;
		workoutLog.activeLimit=0;
		workoutLog.maxHr=myHrMax;
		workoutLog.restHr=myHrMin;
		workoutLog.startDelay=0;
		workoutLog.vo2Max=appProf.vo2max;
		workoutLog.weight=0;
		workoutLog.hrZones[0]=myHrMax;
		workoutLog.hrZones[1]=appProf.zone1;
		workoutLog.hrZones[2]=appProf.zone2;
		workoutLog.hrZones[3]=appProf.zone3;
		workoutLog.hrZones[4]=appProf.zone4;
		workoutLog.note="RenneTra Workout";
		workoutLog.prepareLog(String.format("%s/%s", getFilesDir(), WORKOUT_BIN), false);
	}

	/**
	 * duration is reset together with elapsedTime so log sample indices restart at 0.
	 */
	private void resetElapsedTimer(){
		elapsedTime=0;
		duration=0;
		updateTIME();
	}
	
	/**
	 * reloadPreferences runs first because autolapDist and the HR limits come from it; nextlapDist
	 * is set so the first lap closes after one full lap distance.
	 */
	private void initVariables(){
		reloadPreferences();
		hrCur=hrMax=hrAve=0;
		hrAveTotal=vAveTotal=0;
		vMax=vAve=vCur=0;
		distance=0;
		altCur=0;
		pauseStatus=-1;
		lapTimes[0]=lapTimes[1]=lapTimes[2]=0;
		nextlapDist=autolapDist;
		lapProgress=0;
		lapCount=0;
		curCoord=new Coordinate();
		prevCoord=new Coordinate();
		direction=-1; 
		hbTick=999;
		gpsTick=999;
	}

	/**
	 * Blocks the caller, polling every 100 ms until the worker clears thread on exit; returns at
	 * once when no worker runs.
	 */
	private void killThread() {
		if (thread!=null){
			killThread=true;
			while (thread!=null){
				try{Thread.sleep(100);}catch(InterruptedException e){;};
			}
		}
	}

	/**
	 * The settings screen commits each change at once, so whatever it returns the stored values
	 * are reloaded; onDestroy's saveAll then keeps them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==MyPreferenceActivity.ActivityResultCode){
			appProf.restoreAll();
			reloadPreferences();
		}
	}

	/**
	 * The summary is in miles for mph and min/mile, in km otherwise.
	 */
	private void showSummary(WorkoutLog log){
		WorkoutSummary summary=new WorkoutSummary(this);
		summary.unitForDistance=(appProf.unitForVelocity==1||appProf.unitForVelocity==3)?1:0;
		summary.show(log);
	}

	/**
	 * Saves the in-memory preferences first so the settings screen starts from current values such
	 * as zoom and panel order.
	 */
	private boolean showPreference() {
		Intent intent=new Intent(this,MyPreferenceActivity.class);
		appProf.saveAll();
		startActivityForResult(intent, MyPreferenceActivity.ActivityResultCode);
		return true;
	}

	/**
	 * autolapDist is always held in km, e.g. a 2 mile setting becomes 3.2 km while the live view
	 * label shows 2 with the mile unit; an unknown unit leaves autolapDist unchanged.
	 */
	private void reloadPreferences() {
		myHrMax=appProf.maxHR;
		myHrMin=appProf.restHR;
		switch(appProf.unitForVelocity){
		case 0:
			autolapDist=appProf.autolapDist;
			appProf.setLiveViewLapDist(String.format("%d%s", (int)autolapDist,getString(R.string.name_unit_km)));
			break;
		case 1:
			autolapDist=appProf.autolapDist*1.6;
			appProf.setLiveViewLapDist(String.format("%d%s", (int)(autolapDist/1.6),getString(R.string.name_unit_mile)));
			break;
		case 2:
			autolapDist=appProf.autolapDist;
			appProf.setLiveViewLapDist(String.format("%d%s", (int)autolapDist,getString(R.string.name_unit_km)));
			break;
		case 3:
			autolapDist=appProf.autolapDist*1.6;
			appProf.setLiveViewLapDist(String.format("%d%s", (int)(autolapDist/1.6),getString(R.string.name_unit_mile)));
			break;
		default:
			break;
		}
	}

	// App interface
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installed before anything else so exceptions raised during setup also reach the handler.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Preferences must exist before initVariables, which reads them through reloadPreferences.
		appProf=new MyPreferences(this);
		appProf.setLiveViewStatus(-1); // Not loaded
		appProf.setLiveViewLapDist("");
		initVariables();
		hrCurDisp=hrMaxDisp=hrAveDisp=0;
		vMaxDisp=vAveDisp=vCurDisp=distDisp=0;
		timeDisp=0;lapTimeDisp=0;

		setContentView(R.layout.main);

		flipper=(MyViewFlipper)findViewById(R.id.viewFlipper1);
		gd=new GestureDetector(this,this);

		// Scroll view
		ScrollView scroll=(ScrollView)findViewById(R.id.scrollView1);
		scroll.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return my.onTouchEvent(event);
			}
		});
		if (flipper.getCurrentView()!=scroll) flipper.showNext(); 

		// Map and overlay are added in code to relativeLayout7, with the zoom restored from the
		// preferences.
		mapView=new MyMapView(this, mapkey);
		mapView.setScale(appProf.zoomLevel);
		overlayView=new OverlayView(this, mapView);
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.relativeLayout7);
		layout.addView(mapView);
		layout.addView(overlayView);
		
		findViewById(R.id.btnHR       ).setOnClickListener(this);
		findViewById(R.id.btnVel      ).setOnClickListener(this);
		findViewById(R.id.btnDist     ).setOnClickListener(this);
		findViewById(R.id.btnTime     ).setOnClickListener(this);
		findViewById(R.id.btnStartStop).setOnClickListener(this);
		hrIcon=(ImageView)findViewById(R.id.imageView31);
		hrIcon.setVisibility(View.INVISIBLE);
		alphaAnimation=new AlphaAnimation(1.0f,0.3f);
		alphaAnimation.setDuration(500);
		
		// Needs the content view, since setPauseStatus looks up the start/stop button.
		setPauseStatus(STATUS_STOP);
		resetElapsedTimer();
		appProf.setLiveViewStatus(MyPreferences.STATUS_LIVEVIEW_STOP);
		// The notice shows until its box is ticked for the running version.
		try{
			if (!getPackageManager().getPackageInfo(getPackageName(), 0).versionName.equals(appProf.notifyVersion)){
				NotifyDialog notifyDialog=new NotifyDialog(this);
				notifyDialog.setOnNotifyDialogListener(this);
				notifyDialog.show();
			}
		}catch(Exception e){
		}
	}
	@Override
	public void onNotifyDialog(boolean cancel) {
		if (cancel) {
			try{
				PackageInfo packageInfo=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				appProf.notifyVersion=packageInfo.versionName;
			}catch(Exception e){
			}
		}else{
			appProf.notifyVersion="";
		}
	}
	/**
	 * Both skip their super calls, so no view state is saved or restored when the activity is
	 * recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	@Override
	public void onBackPressed() {
		// Back is refused while a workout is open so the recording is not left unfinished.
		if (workoutLog==null) super.onBackPressed();
		else{
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.error_workout_recording);
			dialog.setPositiveButton("OK",new DialogInterface.OnClickListener (){
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			dialog.create();
			dialog.show();
		}
	}
	@Override
	public void onDestroy() {
		// An open workout is stopped and exported before the zoom and all preferences are saved.
		if (workoutLog!=null) stopWorkout();
		appProf.zoomLevel=mapView.getScale();
		alphaAnimation=null;
		appProf.saveAll();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		prepareView();
		// Restores the log file when no workout is open; an unfinished log asks whether to export
		// it through stopWorkout or discard it, and any other outcome drops the log. workoutLog
		// stays non-null while the dialog is pending.
		if (workoutLog==null) {
			workoutLog=new WorkoutLog();
			if (workoutLog.restoreLog(String.format("%s/%s", getFilesDir(), WORKOUT_BIN))){
				if (workoutLog.getMagicNo()==WorkoutLog.MAGIC_NO){ // log of an unfinished workout
					AlertDialog.Builder dialog=new AlertDialog.Builder(this);
					dialog.setTitle(R.string.app_name);
					dialog.setMessage(R.string.msg_unsaved_workout);
					dialog.setPositiveButton("Yes",new DialogInterface.OnClickListener (){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopWorkout();
						}
					});
					dialog.setNegativeButton("No",new DialogInterface.OnClickListener (){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							discardWorkout();
						}
					});
					dialog.create();
					dialog.show();
				}else{
					workoutLog=null;
				}
			}else{
				workoutLog=null;
			}
		}
		
	}

	/**
	 * viewPrepared is set before the updates so they write the widgets.
	 */
	private void prepareView() {
		if (appProf.keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		appProf.setLiveViewKeepScreen(appProf.keepScreenOn);
		prepareLayout();
		viewPrepared=true;
		updateTIME();
		updateHRM();
		updateVEL();
		updateDIST();
		updateLAP();
		
	}
	@Override
	protected void onPause() {
		unprepareView();
		super.onPause();
	}
	private void unprepareView() {
		viewPrepared=false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When idle, the summary item is enabled only if the stored log file restores; the
		// temporary log is dropped so workoutLog stays null.
		menu.findItem(R.id.menu_workout).setTitle(workoutLog!=null?R.string.msg_close_workout:R.string.msg_start_workout);
		MenuItem item;
		item=menu.findItem(R.id.menu_workout_summary);
		if (workoutLog!=null) item.setEnabled(true);
		else{
			workoutLog=new WorkoutLog();
			if (workoutLog.restoreLog(String.format("%s/%s", getFilesDir(), WORKOUT_BIN))){
				item.setEnabled(true);
			}else{
				item.setEnabled(false);
			}
			workoutLog=null;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		menu.findItem(R.id.menu_workout).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.findItem(R.id.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.findItem(R.id.menu_changeview).setIcon(android.R.drawable.ic_menu_mapmode);
		menu.findItem(R.id.menu_workout_summary).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_workout:
			if (workoutLog!=null) stopWorkoutDlg();
			else return prepareWorkout();
			return true;
		case R.id.menu_workout_summary:
			if (workoutLog==null){
				// Shows the stored log when no workout is open, then drops it again so workoutLog
				// keeps meaning an open workout.
				workoutLog=new WorkoutLog();
				if (workoutLog.restoreLog(String.format("%s/%s", getFilesDir(), WORKOUT_BIN))) {
					showSummary(workoutLog);
				}
				workoutLog=null;
				return true;
			}else{
				showSummary(workoutLog);
				return true;
			}
		case R.id.menu_settings:
			return showPreference(); 
		case R.id.menu_changeview:
			flipper.showNext();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Shortcut buttons move their panel to the top; the start/stop button toggles only between
		// PAUSE and RUN and is ignored in STOP.
		switch(v.getId()){
		case R.id.btnHR        : changeLayoutPos(0, 0); break;
		case R.id.btnVel       : changeLayoutPos(0, 1); break;
		case R.id.btnDist      : changeLayoutPos(0, 2); break;
		case R.id.btnTime      : changeLayoutPos(0, 3); break;
		case R.id.btnStartStop: switch(pauseStatus){
			case STATUS_PAUSE: setPauseStatus(STATUS_RUN); break;
			case STATUS_RUN  : setPauseStatus(STATUS_PAUSE); break;
			}break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		return	(gd.onTouchEvent(event))?
				true:
				super.onTouchEvent(event);
	}

	// HR sensor
	@Override
	public void onHrStatusChanged(HrmInfo info) {
		// EVENT_CONNECT makes the dialog cancelable. The first EVENT_HR with the dialog up starts
		// the workout only without GPS; with GPS enabled it only changes the message and the first
		// valid fix starts it. Zero bpm readings are ignored, and EVENT_ERROR stops the workout
		// and reports it.
		if (info!=null) switch(info.status)
		{
		case HRMonitor.EVENT_CONNECT: // connecting
			if(progressDialog!=null){
				progressDialog.setMessage(getString(R.string.msg_syncing_hrm));
				progressDialog.setCancelable(true);
			}
			hbTick=0;
			break;
		case HRMonitor.EVENT_HR: // connected
			if (progressDialog!=null){
				if (appProf.enableGPS){
					progressDialog.setMessage(getString(R.string.msg_syncing_gps));
				}else{
					progressDialog.dismiss();
					progressDialog=null;
					if (appProf.countdownTimer) startCountdown();
					else startWorkout();
				}
			}
			if (info.bpm!=0){
				hbTick=0;
				if (info.bpm!=hrCur) {
					hrCur=info.bpm;
					if (hrCur>hrMax) hrMax=hrCur;
				}
			}
			break;
		case HRMonitor.EVENT_ERROR: // sensor not responding
			if (progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			stopWorkout();
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.error_hrsensor_notrespond);
			dialog.setPositiveButton("OK",new DialogInterface.OnClickListener (){
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			dialog.create();
			dialog.show();
			break;
		}
	}

	// GPS sensor
	@Override
	public void onStatusChanged(GpsInfo info) {
		// Fixes with fix_mode up to 1 or a zero coordinate count as no fix and clear the position
		// and speed.
		if ((info==null)||
			(info.fix_mode<=1)||
			(info.latitude==0||info.longitude==0))
		{
			curCoord.latitude=curCoord.longitude=0;
			vCur=0;
		}else{
			gpsTick=0;
			prevCoord.latitude =curCoord.latitude;
			prevCoord.longitude=curCoord.longitude;
			curCoord.latitude =info.latitude;
			curCoord.longitude=info.longitude;
			direction=info.direction;
			// Distance grows only between two valid, differing positions; distanceBetween yields
			// metres, converted to km.
			if ((prevCoord.latitude!=0)&&
				(prevCoord.longitude!=0)&&
				((prevCoord.latitude!=curCoord.latitude)||(prevCoord.longitude!=curCoord.longitude)))
			{
				float[] dist={0};
				Location.distanceBetween(curCoord.latitude, curCoord.longitude, prevCoord.latitude, prevCoord.longitude, dist);
				distance+=dist[0]/1000.0; // km
			}
			if (info.velocity != vCur) {
				// Speeds outside 0 to below 300 are ignored, keeping the previous value.
				if ( (info.velocity>=0) && (info.velocity<300)){ vCur=info.velocity; }
				if (vCur>vMax) vMax=vCur;
			}
			// Negative altitudes are ignored.
			if ((info.altitude>=0)&&(info.altitude!=altCur)) {
				altCur=info.altitude;
			}
			// Started after this fix is taken in, so the worker's first sample holds its position.
			if (progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
				if (appProf.countdownTimer) startCountdown();
				else startWorkout();
			}
		}
	}
	
	/**
	 * Each full second of wall time since start yields one tick, caught up in a loop if sleeping
	 * overshoots: after 2300 ms, t has passed 0, 1000 and 2000, so three ticks ran and t is 3000.
	 */
	private void startThread(){
		killThread=false;
		thread=new Thread(new Runnable(){
			@Override
			public void run() {
				long t=0; // msec
				long s=System.currentTimeMillis();
				while(!killThread){
					while (t<=System.currentTimeMillis()-s){
						t+=1000;
						duration++;
						// hrAve averages over all seconds, pauses included, rounded by +0.5; vAve
						// averages only over running seconds.
						hrAveTotal+=hrCur;
						hrAve=(int) ((hrAveTotal/duration)+0.5);
						if (pauseStatus==STATUS_RUN){
							elapsedTime++;
							lapTimes[0]++;
							vAveTotal+=vCur;
							vAve=vAveTotal/elapsedTime;
							if (autolapDist>0){
								// E.g. a 1 km lap with nextlapDist 2 and distance 2.05 closes a
								// lap, shifts the lap times and moves nextlapDist to 3;
								// lapProgress becomes 100 - (int)(95+0.5) = 5.
								if (distance>=nextlapDist) {
									lapCount++;
									lapTimes[2]=lapTimes[1];
									lapTimes[1]=lapTimes[0];
									lapTimes[0]=0;
									while (nextlapDist<distance) nextlapDist+=autolapDist;
								}
								lapProgress=100-(int) (100*(nextlapDist-distance)/autolapDist+0.5);
							}else{
								lapProgress=0;
							}
						}
						if (curCoord!=null) {
							// duration was already incremented, so duration-1 numbers samples from
							// 0.
							workoutLog.putLog((int)duration-1, hrCur, vCur, altCur,
								curCoord.latitude,curCoord.longitude,distance,lapCount);
						}
						
					}
					try{
						Thread.sleep(200);
					}catch(InterruptedException e){;};
				}
				// Cleared last, which releases the wait in killThread.
				thread=null;
			}
		});
		thread.start();
	}

	// View gesture
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Needs at least 600 px/s and 200 px of horizontal travel; a left swipe shows the previous
		// view and a right swipe the next, and the event is never reported as consumed.
		if ((e1!=null)&&(e2!=null)){
			if ((velocityX<-600.0f)&&(e2.getRawX() - e1.getRawX())<-200.0f) {
				flipper.setInAnimation(AnimationHelper.inFromRightAnimation());
				flipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
				flipper.showPrevious();
			}else if ((velocityX>600.0f)&&(e2.getRawX() - e1.getRawX())>200.0f){
				flipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
				flipper.setOutAnimation(AnimationHelper.outToRightAnimation());
				flipper.showNext();
			}
		}
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

}
