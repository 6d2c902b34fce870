/*
 * Runs the same widget heart-rate measurement from a started service instead of an activity.
 * onStart reads the widget IDs, gives an unattached VideoView explicit 100x100 bounds, creates
 * HeartBeat with this service as listener, and posts hb.start 200 ms later on a Handler. Each beat
 * is written as "HR: <value>" to every widget, with no quality filter. The static RUNNING flag is
 * set in onStart and cleared in onDestroy, which also stops HeartBeat. Any exception during setup
 * is printed and the service stops itself.
 */
package com.tellalio.instantheartrate.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.VideoView;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.dsp.BeatListener;
import com.tellalio.instantheartrate.dsp.HeartBeat;
import com.tellalio.android.common.Log;

public class WidgetService extends Service implements BeatListener {
    /**
     * RUNNING is static and package-visible, so it is shared by every instance. It stays true from
     * the first onStart until onDestroy.
     */
    static boolean RUNNING = false;
    private int[] widgetIds;
    private HeartBeat hb;
    private AppWidgetManager appWidgetManager;

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            RUNNING = true;
            appWidgetManager = AppWidgetManager.getInstance(this);
            widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // The Handler is bound to the thread that calls onStart, which for a service is the
            // main thread, so the delayed start runs there.
            final Handler handler = new Handler();

            Log.e("!! WIDGET HERE");
            VideoView videoView = new VideoView(this);
            // The view has no parent, so layout sets its 100x100 bounds directly instead of
            // relying on a layout pass.
            videoView.layout(0, 0, 100, 100);
            videoView.invalidate();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    hb.start();
                }
            };
            hb = new HeartBeat(videoView, WidgetService.this);
            hb.setBPMListener(WidgetService.this);
            // hb is assigned before this post, and the runnable reads the field when it runs, so
            // after the 200 ms delay it starts the HeartBeat created here.
            handler.postDelayed(runnable, 200);
            Runnable runnableUpdate = new Runnable() {
                @Override
                public void run() {
                    if (RUNNING) {
                        setValue(1337);
                        handler.postDelayed(this, 100);
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup stops the service; onDestroy then handles an hb that was never
            // created.
            stopSelf();
        }

    }

    private void setValue(int value) {
        setValue(String.valueOf(value));
    }

    private void setValue(String value) {
        for (int id : widgetIds) {
            RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget);
            views.setTextViewText(R.id.widget_text, "HR: " + value);
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        RUNNING = false;
        // hb stays null when onStart failed before creating it
        if (hb != null) {
            hb.stop();
        }
        super.onDestroy();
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
        // Unlike the activity, every beat is written regardless of quality.
        setValue(value);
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

}
