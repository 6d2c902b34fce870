/*
 * Full-screen timer screen that shows a breathing clock and a holding clock for a table of cycles,
 * driven by TicEvents arriving on a shared event bus. onCreate adds up the remaining cycle
 * durations for the overall progress bar and reads two display toggles from preferences. It then
 * builds the whole layout in code. onResume and onPause register and unregister the activity with
 * the bus, so tic, heartbeat and stop events reach the views only while the screen is in the
 * foreground. Buttons, the volume-up key and a long press post events back onto the same bus. A
 * bottom menu flips the two toggles, slides away after a delay, and onStop saves the toggles.
 */
package com.dorravio.unaerobic.tables.clocks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorravio.unaerobic.Const;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.physic.ContractionEvent;
import com.dorravio.unaerobic.events.physic.HeartBeatEvent;
import com.dorravio.unaerobic.events.timer.ForceStopEvent;
import com.dorravio.unaerobic.events.timer.ImediateBreathEvent;
import com.dorravio.unaerobic.events.timer.TicEvent;
import com.dorravio.unaerobic.events.timer.TimerStoppedEvent;
import com.dorravio.unaerobic.roboto.TextViewRoboto;
import com.dorravio.unaerobic.utils.ModelUtils;
import com.dorravio.unaerobic.utils.Utils;
import com.squareup.otto.Subscribe;

public class ClockActivity extends Activity implements Const {

    /**
     * Size of the heart image in dp; onCreate converts it once to pixels in heartPx.
     */
    public final static int HEART_DIM = 60;
    private static final String LOG_TAG = ClockActivity.class.getName();
    /**
     * Length of the menu slide-out animation, also used to time when the menu is set to GONE.
     */
    public static final int HIDDING_MILLIS=1000;
    public static final int MENU_HIDE=6000;
    /**
     * Static, but reassigned in every onCreate before initViews reads it to size the clocks.
     */
    public static int MARGIN;
    SeekBar wholeProgressBar;
    ClockView holdBar;
    ClockView breathBar;
    TextView holdTimeText;
    TextView breathTimeText;
    RelativeLayout stopButton, contrButton;
    public ImageView mask;
    protected LinearLayout menuPanel;
    protected RelativeLayout noDevicePanel;
    long startTime;
    public TextView heartText;
    public ImageView lungsMask;
    public RelativeLayout parent;
    /**
     * Sum of breathe and hold values from the starting cycle to the end of the table; it becomes
     * the max of wholeProgressBar, which advances by one per TicEvent.
     */
    private int overall;
    private TextView holdTimeTextHint, breathTimeTextWhole, holdTimeTextWhole;
    private int wholeProgressCounter = 0;
    public boolean countDown;
    public boolean moreCounters;
    private SharedPreferences _preferences;
    int heartPx;

    TextView menuCountdownText, moreCountersText;


    public ClockActivity() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        MARGIN=getResources().getDimensionPixelSize(R.dimen.clock_margin);
        // KEEP ON

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        heartPx = Utils.dpToPix(HEART_DIM);

        Bundle args = getIntent().getExtras();
        // The "cycles" bundle carries tablesize plus keys breathe<i> and hold<i>; if it is absent,
        // overall stays 0.
        Bundle duration = getIntent().getBundleExtra("cycles");

        if (duration != null) {
            int tablesize = duration.getInt("tablesize");
            int startCycle = args.getInt("number");
            overall = 0;
            // Sums only from the chosen start cycle onward, e.g. tablesize 3 and number 1 gives
            // breathe1+hold1+breathe2+hold2; a missing key reads as 0.
            for (int i = startCycle; i < tablesize; i++) {
                overall += duration.getInt("breathe" + Integer.toString(i))
                        + duration.getInt("hold" + Integer.toString(i));
            }
        }

        // Mode 0 is MODE_PRIVATE; the same two keys are written back in onStop.
        _preferences=getSharedPreferences("clockPrefs", 0);
        countDown=_preferences.getBoolean("countdown", false);
        moreCounters=_preferences.getBoolean("moreCounters", false);
        parent = new RelativeLayout(this);
        parent.setKeepScreenOn(true);
        // Immersive full-screen flags are applied only on KitKat and later, and skipped on devices
        // ModelUtils reports as Xperia.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ModelUtils.isXperia()){
            parent.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN            // we are fullscreen, so have to put layout in fullscreen mode
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    Log.d(LOG_TAG, "onCreate");

        // parent must be attached and platform values resolved before initViews, which adds
        // children to parent and reads Utils.height and Utils.smaller2dim.
        setContentView(parent, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    Utils.resolvePlatform(this);
        initViews();


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-up acts like the contraction button; returning true consumes the key so the
        // volume does not change, and every other key gets the default handling.
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            BusProvider.INST.getBus().post(new ContractionEvent());
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }




    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause");
        // Unregistering here means tic and stop events posted while the activity is paused are not
        // delivered to it.
        BusProvider.INST.getBus().unregister(this);

    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");
        BusProvider.INST.getBus().register(this);
    }

    @Subscribe
    public void onHeartBeat(HeartBeatEvent event) {
        // heartText stays null until addHeartLayout creates it, so heartbeats before then are
        // ignored.
        if (heartText != null) {
            // Pulses of 30 or less hide the reading, but the text is still updated.
            if (event.getPulse() > 30) {
                heartText.setVisibility(View.VISIBLE);
            } else {
                heartText.setVisibility(View.GONE);
            }
            heartText.setText(""+event.getPulse());
        }
    }

@Subscribe
    public void onTic(TicEvent event){

    // One tick moves the overall bar by one step toward the overall value set as its max.
    wholeProgressCounter++;
    wholeProgressBar.setProgress(wholeProgressCounter);



    int time = event.getTime();
    int timeMax = event.getTimeMax();

    // Breathing phase: hide the contraction button and drive the left clock.
    if(event.isBreathing()){
        contrButton.setVisibility(View.GONE);
        // A visibility change of the time texts marks the first tick of a new phase; here the hold
        // clock is reset to zero once.
        if(breathTimeText.getVisibility()!=View.VISIBLE){
            breathTimeText.setVisibility(View.VISIBLE);
            holdBar.angle = 0.0f;
            holdBar.invalidateClock(true);
        }
        if(holdTimeText.getVisibility()==View.VISIBLE){
            holdTimeText.setVisibility(View.INVISIBLE);
            holdTimeTextHint.setVisibility(View.INVISIBLE);
        }

        // The angle is the elapsed fraction of a full turn, e.g. time 30 of timeMax 120 gives
        // PI/2, a quarter circle.
        breathBar.angle = (float) (Math.PI * 2 * time) / timeMax;
        breathBar.invalidateClock(false);

        // With countDown on, remaining time is shown instead, e.g. 120-30 shows 90.
        String breathTimeString=Utils.timeToString(countDown?timeMax-time:time);
        breathTimeText.setText(breathTimeString);
        breathTimeTextWhole.setText(Utils.timeToString(timeMax));
        holdTimeTextWhole.setText("");
    }else{
        contrButton.setVisibility(View.VISIBLE);
        // On entering the hold phase the breathing clock is drawn as a full circle and stays that
        // way.
        if (holdTimeText.getVisibility()!=View.VISIBLE){
            holdTimeText.setVisibility(View.VISIBLE);
            holdTimeTextHint.setVisibility(View.VISIBLE);
            breathBar.angle = (float) (Math.PI * 2);
            breathBar.invalidateClock(false);
        }
        if (breathTimeText.getVisibility()==View.VISIBLE){
            breathTimeText.setVisibility(View.INVISIBLE);
        }
        String holdTimeString=Utils.timeToString(countDown?timeMax-time:time);
        holdTimeText.setText(holdTimeString);
        holdBar.angle = (float) (Math.PI * 2 * time) / timeMax;
        holdBar.invalidateClock(true);
        holdTimeTextWhole.setText(Utils.timeToString(timeMax));
    }




}



    @Subscribe
    public void onTimerStopped(TimerStoppedEvent event){
        // The timer reports the end of the run, so the screen closes.
        finish();
    }







    /*
    Adding heart view
     */
    protected void addHeartLayout() {

        // The heart image sits square at the top-left corner of parent; the pulse text goes just
        // below it at a top margin of heartPx+3.
        mask = new ImageView(this);
        mask.setImageResource(R.drawable.heart);
        mask.setBackgroundColor(Color.RED);
        parent.addView(mask, new RelativeLayout.LayoutParams(heartPx, heartPx));
        heartText = new TextViewRoboto(this);
        heartText.setGravity(Gravity.CENTER);
        heartText.setTextColor(0xFFFF1212);
        heartText.setVisibility(View.GONE);
        heartText.setTypeface(null, Typeface.BOLD);
        LayoutParams lparam = new LayoutParams(heartPx, LayoutParams.WRAP_CONTENT);
        lparam.setMargins(5,3+heartPx,0 ,0);
        parent.addView(heartText, lparam);
        // Brought to the front so the clocks added earlier do not cover the heart.
        mask.bringToFront();
        heartText.bringToFront();
    }


public void initViews(){
    LayoutInflater inflater=getLayoutInflater();
    RelativeLayout left=(RelativeLayout) inflater.inflate(R.layout.clocks_left, parent, false);
    RelativeLayout right = (RelativeLayout) inflater.inflate(R.layout.clocks_right, parent, false);

    // Each clock square takes half the height left after the tab host, minus MARGIN, e.g.
    // (1920-200)/2-40 = 820 px.
    int dim = (Utils.height - getResources().getDimensionPixelSize(R.dimen.tab_host_height)) / 2 - MARGIN;
    LayoutParams lparam = new LayoutParams(dim, dim);
    lparam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    lparam.topMargin=MARGIN/2;
    // Breathing clock at top center, holding clock at bottom center, tab host centered between
    // them.
    parent.addView(left, lparam);


    lparam = new LayoutParams(dim, dim);
    lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
    lparam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
    lparam.bottomMargin = MARGIN / 2;
    parent.addView(right, lparam);

    RelativeLayout middle = (RelativeLayout) inflater.inflate(R.layout.tab_host, null, false);
    lparam = new LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    lparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    lparam.setMargins(0,(int) (0.05 * Utils.smaller2dim), 0,(int) (0.05 * Utils.smaller2dim));
    parent.addView(middle, lparam);
    wholeProgressBar=(SeekBar) middle.findViewById(R.id.whole_progress);
    // Relies on overall having been computed in onCreate before this call.
    wholeProgressBar.setMax(overall);
    stopButton = (RelativeLayout) middle.findViewById(R.id.stop_button_host);
    stopButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stop button only posts a request; the activity finishes when TimerStoppedEvent
            // comes back.
            BusProvider.INST.getBus().post(new ForceStopEvent());
        }
    });
    contrButton= (RelativeLayout) middle.findViewById(R.id.contraction);
    // Hidden until the first hold-phase tick makes it visible.
    contrButton.setVisibility(View.GONE);
    contrButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            BusProvider.INST.getBus().post(new ContractionEvent());
        }
    });


    if (right == null) {
        holdBar = new ClockView(this);
    } else {
        holdBar = (ClockView) right.findViewById(R.id.run_static_progress);
        holdBar.setDimensions(dim);

        // A long press on the hold clock asks the timer to switch to breathing at once.
        right.setOnLongClickListener(new OnLongClickListener() {

            @Override

            public boolean onLongClick(View v) {

                BusProvider.INST.getBus().post(new ImediateBreathEvent());

                return true;
            }

        });

    }
    breathBar=(ClockView)left.findViewById(R.id.run_ventilate_progress);
    breathBar.setDimensions(dim);
    breathTimeText = (TextView) left.findViewById(R.id.run_time_breath);
    holdTimeTextHint = (TextView) right.findViewById(R.id.run_time_hold_hint);
    breathTimeTextWhole = (TextView) left.findViewById(R.id.run_time_breath_whole);
    holdTimeText = (TextView) right.findViewById(R.id.run_time_hold);
    holdTimeTextWhole = (TextView) right.findViewById(R.id.run_time_hold_whole);


   // Must run last, because addMenuPanel sets the visibility of holdTimeTextWhole and
   // breathTimeTextWhole found just above.
   addMenuPanel();

}

    private void addMenuPanel() {

        LayoutInflater inflater = getLayoutInflater();
    menuPanel = (LinearLayout) inflater.inflate(
        R.layout.clock_bottom_panel, null);

    LayoutParams lparam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
    parent.addView(menuPanel, lparam);
    menuCountdownText=(TextView) menuPanel.findViewById(R.id.contdown_text);

        menuCountdownText.setText(getString(countDown ? R.string.countdown_on : R.string.countdown_off));
    moreCountersText=(TextView) menuPanel.findViewById(R.id.more_counters_text);
        // The total-time texts start visible only when moreCounters is on; the same toggle later
        // flips them.
        moreCountersText.setText((moreCounters ?"Less":"More")+" counters");
        holdTimeTextWhole.setVisibility(moreCounters?View.VISIBLE:View.GONE);
        breathTimeTextWhole.setVisibility(moreCounters?View.VISIBLE:View.GONE);

        menuPanel.findViewById(R.id.countdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping only changes how later ticks format time; the value is saved in onStop.
                countDown=!countDown;
                menuCountdownText.setText("Countdown "+(countDown?"on":"off"));
            }
        });
        menuPanel.findViewById(R.id.more_counters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreCounters=!moreCounters;
                moreCountersText.setText((moreCounters ?"Less":"More")+" counters");
                holdTimeTextWhole.setVisibility(moreCounters?View.VISIBLE:View.GONE);
                breathTimeTextWhole.setVisibility(moreCounters?View.VISIBLE:View.GONE);
            }
        });

        // After MENU_HIDE ms the panel slides 80 dp down over HIDDING_MILLIS ms.
        menuPanel.postDelayed(new Runnable(){

            @Override
            public void run() {
                onBottomPanelHide();
            }
        }, MENU_HIDE);

        // The panel is set to GONE 5 ms before the slide ends; a TranslateAnimation does not move
        // the view itself, so it would otherwise reappear in place.
        menuPanel.postDelayed(new Runnable(){

            @Override
            public void run() {
                onBottomPanelHidden();
            }
        }, MENU_HIDE+HIDDING_MILLIS-5);
}

        protected void onBottomPanelHide(){
            TranslateAnimation hide = new TranslateAnimation(0, 0, 0, Utils.dpToPix(80));
            hide.setDuration(HIDDING_MILLIS);
            menuPanel.startAnimation(hide);
        }
        protected void onBottomPanelHidden(){
            menuPanel.setVisibility(View.GONE);
        }


    @Override
protected void onDestroy() {
    super.onDestroy();
    Log.d(LOG_TAG, "onDestroy");

}


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop");
        // Stores both toggles so the next onCreate starts with the same display choices; commit
        // writes synchronously.
        SharedPreferences.Editor prefEdit=_preferences.edit();
        prefEdit.putBoolean("countdown",countDown);
        prefEdit.putBoolean("moreCounters",moreCounters);
        prefEdit.commit();
    }
}
