/*
 * Runs a camera-based heart-rate measurement on behalf of home-screen widgets and writes the
 * readings into each widget whose ID arrived in the launching intent. onCreate finishes at once
 * when the intent lacks EXTRA_APPWIDGET_IDS; otherwise init shows a transparent full-screen layout
 * holding a 1x1 VideoView, hands that view to HeartBeat with this activity as listener, and starts
 * it. Accepted beats go through setValue to every widget as "HR: <value>". A touch stops HeartBeat
 * and finishes, and onPause also stops it.
 */
package com.tellalio.instantheartrate.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.VideoView;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.dsp.BeatListener;
import com.tellalio.instantheartrate.dsp.HeartBeat;
import com.tellalio.android.common.Log;

public class WidgetActivity extends Activity implements BeatListener {
    private AppWidgetManager appWidgetManager;
    private int[] widgetIds;
    private HeartBeat hb;

    private void init() {
        appWidgetManager = AppWidgetManager.getInstance(this);
        widgetIds = getIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The measurement is stopped before finish so HeartBeat is not left running;
                // returning false leaves the touch unconsumed.
                hb.stop();
                finish();
                return false;
            }
        });

        VideoView videoView = new VideoView(getApplicationContext());
        // A 1x1 size keeps the video view practically invisible on the transparent screen while
        // still giving HeartBeat an attached view.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        relativeLayout.addView(videoView);

        setContentView(relativeLayout);

        hb = new HeartBeat(videoView, WidgetActivity.this);
        hb.setBPMListener(WidgetActivity.this);
        hb.start();
    }

    private void setValue(int value) {
        setValue(String.valueOf(value));
    }

    /**
     * Each widget ID gets a freshly built RemoteViews from R.layout.widget, so the update replaces
     * the widget's text rather than appending to it.
     */
    private void setValue(String value) {
        for (int id : widgetIds) {
            RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget);
            views.setTextViewText(R.id.widget_text, "HR: " + value);
            appWidgetManager.updateAppWidget(id, views);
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
    public void onBeat(int value, int quality) {
        // Beats with a quality below 5 are dropped, so the widget keeps showing the last accepted
        // value. For example, quality 4 is ignored and quality 5 is shown.
        if (quality >= 5) {
            setValue(value);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("!! Activity");
        // Without widget IDs there is nothing to update, so the activity closes before init
        // creates HeartBeat.
        if (getIntent() == null || !getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            finish();
            return;
        }
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing ends the measurement for good, because HeartBeat is only created and started
        // from onCreate.
        hb.stop();
    }
}
