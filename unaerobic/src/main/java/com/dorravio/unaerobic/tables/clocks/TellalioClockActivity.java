/*
 * Extends ClockActivity with a camera-based heart-rate measurement drawn over the clock's heart
 * graphic. onCreate initialises shared singletons, adds a heartPx-square VideoView to the
 * inherited layout and creates HeartBeat with this activity as listener. onStart opens a
 * statistics session and starts the measurement; onStop stops it, turns the torch off, and ends,
 * saves and publishes the statistics. Accepted beats pulse the mask and are posted on the Otto bus
 * as HeartBeatEvent. The back key posts ForceStopEvent, and a TimerStoppedEvent finishes the
 * activity.
 */
package com.dorravio.unaerobic.tables.clocks;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tellalio.android.common.util.Device;
import com.tellalio.android.common.util.MeasurementEncoder;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.BeatStatistics;
import com.tellalio.instantheartrate.Statistics;
import com.tellalio.instantheartrate.Utils;
import com.tellalio.instantheartrate.dsp.BeatListener;
import com.tellalio.instantheartrate.dsp.HeartBeat;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.physic.HeartBeatEvent;
import com.dorravio.unaerobic.events.timer.ForceStopEvent;
import com.dorravio.unaerobic.events.timer.TicEvent;
import com.dorravio.unaerobic.events.timer.TimerStoppedEvent;
import com.squareup.otto.Subscribe;

public class TellalioClockActivity extends ClockActivity implements BeatListener {

    private static final String LOG_TAG = "CO2 TellalioClock";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // These are initialised before HeartBeat is created and before startMeasurement reads
        // AppParams.newAlgorithmEnabled.
        Utils.initInstance( this );
        AppParams.initInstance( this );
        Device.initMetrics( this );

        addHeartLayout();

        // HeartBeat must be built after addHeartLayout, because videoView is only created there
        // and would otherwise be null.
        hb = new HeartBeat( videoView , this);
        hb.setBPMListener(this);
    }

    private VideoView videoView;
    private HeartBeat hb;
    /**
     * The animation scales the mask from 100% to 105% in both axes; each beat sets its duration to
     * 150 ms before starting it.
     */
    private Animation herzAnim = new ScaleAnimation( 1f, 1.05f, 1f, 1.05f );

    @Override
    protected void addHeartLayout() {
        super.addHeartLayout();

        videoView = new VideoView( this );
        // parent, heartPx and mask come from ClockActivity; the video view is a heartPx by heartPx
        // square inside parent.
        parent.addView( videoView,  new RelativeLayout.LayoutParams( heartPx, heartPx ) );

        videoView.bringToFront();
        // The video view is raised first and then the mask, so the mask ends up on top. Making the
        // mask transparent lets the video show through it.
        mask.bringToFront();
        mask.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    @Subscribe
    public void onTimerStopped(TimerStoppedEvent timerStoppedEvent) {
        finish();
    }

    @Override
    @Subscribe
    public void onTic(TicEvent ticEvent) {
        super.onTic(ticEvent);
    }

    @Override
    @Subscribe
    public void onHeartBeat(HeartBeatEvent hbe) {
        super.onHeartBeat(hbe);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d( LOG_TAG, "onStop" );
        // Measurement is restarted by startMeasurement in onStart, so stopping here pairs with it.
        hb.stop();


        turnFlashlightForM( false );

        // The session is ended before the statistics are saved and published, so both calls see
        // the finished session.
        Statistics.endSession();
        BeatStatistics.getInstance(getApplicationContext()).save( getApplicationContext());
        BeatStatistics.getInstance(getApplicationContext()).publish( getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        if ( keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN ) {
            // The event is posted on key down, and the key still reaches the default Activity
            // handling afterwards.
            BusProvider.INST.getBus().post( new ForceStopEvent() );
        }

        return super.onKeyDown( keyCode, keyEvent );
    }

    private void startMeasurement() {
        // The encoder is reset each time a measurement is set up.
        MeasurementEncoder.reset();

        // defer the HeartBeat start until the video view has been attached
        videoView.post(() -> {
            // The isRunning check prevents a second start when onStart repeats while HeartBeat is
            // still running. The screen flag and the torch are only set when a start actually
            // happens.
            if ( !hb.isRunning() ) {
                hb.enableNewAlgorithm(AppParams.newAlgorithmEnabled);
                hb.start();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                turnFlashlightForM( true );
            }
        });
    }

    private void turnFlashlightForM( boolean isOn) {
        // setTorchMode exists only from API 23, so on older devices the torch is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) getSystemService( Context.CAMERA_SERVICE );
            try {
                // Uses the first camera ID in the CameraManager's list.
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], isOn);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHBStart() {

    }

    @Override
    public void onHBStop() {

    }

    @Override
    public void onHBError() {

    }

    @Override
    public void onBeat(int value, int acLevel) {
        Log.d( "HerzActiv", "onBeat( " + value + " , " + acLevel + " );  at " +System.currentTimeMillis() );

        // A beat counts only when the value lies strictly between 35 and 300 and acLevel exceeds
        // 3. For example, 72 with 4 pulses the mask and posts HeartBeatEvent(72), while 72 with 3,
        // or 30 with 5, posts an empty HeartBeatEvent and hides heartText.
        if ( 35 < value && value < 300 && acLevel > 3 ) {
            herzAnim.setDuration( 150 );
            mask.startAnimation( herzAnim );
            BusProvider.INST.getBus().post( new HeartBeatEvent( value ) );
        } else {
            BusProvider.INST.getBus().post( new HeartBeatEvent() );
            heartText.setVisibility( View.GONE );
        }
    }

    @Override
    public void onSample(long timeNano, long timeSystem, float value, float acLevel) {

    }

    @Override
    public void onValidRR(long timeNano, int value) {

    }

    @Override
    public void onValidatedRR(long timeNano, int value) {

    }

    @Override
    public void onCameraError(Exception e, Camera.Parameters params) {

    }

    @Override
    public void onStart(){
        super.onStart();
        // This session start pairs with Statistics.endSession in onStop.
        Statistics.startSession();
        // onStop stops the measurement, so each visible period measures again.
        startMeasurement();
    }
}
