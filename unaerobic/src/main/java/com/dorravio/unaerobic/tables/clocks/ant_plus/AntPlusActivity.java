/*
 * Runs a workout clock that takes heart rate from an ANT+ heart-rate strap through the ANT+ plugin
 * service and posts the readings on the Otto bus. onCreate builds a bottom panel for the no-device
 * state and then calls handleReset, which asks the plugin for access. The answer comes back in the
 * access-result receiver. On success it keeps the handle in hrPcc and subscribes to heart-rate
 * data; on failure it calls onError, which shows the panel again. Readings are filtered and
 * throttled before they become HeartBeatEvents, and onHeartBeat hides the panel when one arrives.
 * hrPcc is released before each new request and in onDestroy.
 */
package com.dorravio.unaerobic.tables.clocks.ant_plus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.physic.HeartBeatEvent;
import com.dorravio.unaerobic.events.timer.TicEvent;
import com.dorravio.unaerobic.events.timer.TimerStoppedEvent;
import com.dorravio.unaerobic.roboto.TextViewRoboto;
import com.dorravio.unaerobic.tables.clocks.ClockActivity;
import com.squareup.otto.Subscribe;

import java.util.EnumSet;

public class AntPlusActivity extends ClockActivity {

    private static final String LOG_TAG = AntPlusActivity.class.getCanonicalName();

    /**
     * Handle to the connected strap. It is null before access is granted, after handleReset or
     * onDestroy release it, and after the device reports DEAD.
     */
    AntPlusHeartRatePcc hrPcc = null;
    /**
     * Minimum gap in milliseconds between two posted readings, compared with differences of
     * System.currentTimeMillis.
     */
    public static final int SECOND      = 1000;
    /**
     * Wall-clock time of the last posted reading. It starts at 0, so the first plausible reading
     * always passes the throttle.
     */
    long lastHRUpdate;
    TextViewRoboto noAntFoundText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The panel is added as the parent's last child, anchored to the bottom, with a fixed
        // height of 125. RelativeLayout.LayoutParams sizes are in pixels, not dp.
        noDevicePanel = (RelativeLayout) getLayoutInflater().inflate(R.layout.no_bt_device_connect, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 125);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        parent.addView(noDevicePanel, lp);

        // Moving menuPanel to the end of the child list keeps it drawn above the panel that was
        // just added.
        menuPanel.bringToFront();

        // Spins through a full turn every 500 ms around the point (15, 15) in the icon's own
        // pixels, repeating until the animation is cleared.
        final RotateAnimation animation = new RotateAnimation(0, 360, 15, 15);
        animation.setDuration(500);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        final ImageView refreshIcon = (ImageView) noDevicePanel.findViewById(R.id.refresh_device_bt);

        noAntFoundText = (TextViewRoboto) noDevicePanel.findViewById(R.id.no_device_found);
        noAntFoundText.setText(getString(R.string.ant_connect));

        // A tap restarts the access request and shows a 4.5-second spinner. When the delay ends,
        // the text is set to no_ant_found whatever the request returned; the panel stays up until
        // a reading hides it.
        noDevicePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleReset();
                noAntFoundText.setText("refreshing...");
                refreshIcon.startAnimation(animation);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshIcon.clearAnimation();
                        noAntFoundText.setText(R.string.no_ant_found);
                    }
                }, 4500);
            }
        });

        addHeartLayout();

        // First access request. The receiver fields passed inside are already set, because field
        // initialisers run before onCreate.
        handleReset();
    }

    @Override
    @Subscribe
    public void onHeartBeat(HeartBeatEvent event) {
        super.onHeartBeat(event);
        // A reading arrived, so the no-device panel is hidden. onError is what shows it again.
        noDevicePanel.setVisibility(View.GONE);
    }

    @Override
    @Subscribe
    public void onTimerStopped(TimerStoppedEvent event) {
        // Closes the clock screen when the timer stops, without calling the base handler.
        finish();
    }

    /**
     * Delegates unchanged to ClockActivity.onTic. Otto finds subscriber methods on the registered
     * object's own class, so the annotated override is what lets the event reach it.
     */
    @Override
    @Subscribe
    public void onTic(TicEvent event) {
        super.onTic(event);
    }

    /**
     * Releases any handle held before requesting a new one, so only one plugin access is held at a
     * time. requestAccess returns at once; the outcome arrives later in
     * base_IPluginAccessResultReceiver, and device state changes arrive in
     * base_IDeviceStateChangeReceiver.
     */
    protected void handleReset() {
        // Release the old access if it exists
        if (hrPcc != null) {
            hrPcc.releaseAccess();
            hrPcc = null;
        }

        AntPlusHeartRatePcc.requestAccess(this, this, base_IPluginAccessResultReceiver, base_IDeviceStateChangeReceiver);
    }

    /**
     * Only SUCCESS stores the handle and starts data. DEPENDENCY_NOT_INSTALLED shows a dialog
     * instead, and every other result goes to onError, which shows the panel and a toast.
     */
    protected AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> base_IPluginAccessResultReceiver =
            new AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>() {
                @Override
                public void onResultReceived(AntPlusHeartRatePcc result,
                                             RequestAccessResult resultCode, DeviceState initialDeviceState) {
                    switch (resultCode) {
                        case SUCCESS:
                            hrPcc = result;

                            subscribeToHrEvents();
                            break;
                        case CHANNEL_NOT_AVAILABLE:
                            onError("Channel Not Available");
                            break;
                        case OTHER_FAILURE:
                            onError("RequestAccess failed. See logcat for details.");
                            break;
                        case DEPENDENCY_NOT_INSTALLED:
                            AlertDialog.Builder adlgBldr = new AlertDialog.Builder(AntPlusActivity.this);
                            adlgBldr.setTitle("Missing Dependency");
                            adlgBldr.setMessage("The required service\n\"" + AntPlusHeartRatePcc.getMissingDependencyName() + "\"\n was not found. You need to "
                                    + "install the ANT+ Plugins service or you may need to update your existing version if you already have it. Do you want to launch the Play Store to get it?");
                            adlgBldr.setCancelable(true);
                            adlgBldr.setPositiveButton("Go to Store", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent startStore = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + AntPlusHeartRatePcc.getMissingDependencyPackageName()));
                                    startStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    AntPlusActivity.this.startActivity(startStore);
                                }
                            });
                            adlgBldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            final AlertDialog waitDialog = adlgBldr.create();
                            waitDialog.show();
                            break;
                        case USER_CANCELLED:
                            onError("Cancelled. Tap to search again.");
                            break;
                        case UNRECOGNIZED:
                            onError("Failed: UNRECOGNIZED. Upgrade Required?");
                            break;
                        default:
                            onError("Unrecognized result: ");
                            break;
                    }
                }
            };

    /**
     * Only DEAD is acted on. The handle is dropped on the UI thread, so handleReset and onDestroy
     * skip releaseAccess for it; other states are ignored.
     */
    protected AntPluginPcc.IDeviceStateChangeReceiver base_IDeviceStateChangeReceiver =
            new AntPluginPcc.IDeviceStateChangeReceiver() {
                @Override
                public void onDeviceStateChange(final DeviceState newDeviceState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (newDeviceState == DeviceState.DEAD) {
                                hrPcc = null;
                            }
                        }
                    });
                }
            };

    /**
     * Expects hrPcc to be set already. It is called from the SUCCESS branch right after the
     * assignment.
     */
    public void subscribeToHrEvents() {
        hrPcc.subscribeHeartRateDataEvent(new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
            @Override
            public void onNewHeartRateData(final long estTimestamp, EnumSet<EventFlag> eventFlags,
                                           final int computedHeartRate, final long heartBeatCount) {
                // Post plausible readings to the bus at most once per second
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both bounds are exclusive, and lastHRUpdate moves only when a reading is
                        // posted. After a post at t=10000 ms, a reading at 10800 is dropped (gap
                        // 800) and one at 11001 is posted. A reading of 30 or 300 is never posted,
                        // and because it leaves lastHRUpdate alone, the next valid reading can
                        // post at once.
                        if(System.currentTimeMillis() - lastHRUpdate > SECOND) {
                            if (computedHeartRate > 30 && computedHeartRate<300) {
                                BusProvider.INST.getBus().post(new HeartBeatEvent(computedHeartRate));
                                lastHRUpdate = System.currentTimeMillis();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Hides the heart-rate text, brings back the no-device panel so the user can tap to retry, and
     * shows the message as a short toast.
     */
    public void onError(String errorString) {

        heartText.setVisibility(View.GONE);
        noDevicePanel.setVisibility(View.VISIBLE);
        Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDestroy() {
        // Releases the plugin access before the base class tears the activity down.
        if (hrPcc != null) {
            hrPcc.releaseAccess();
            hrPcc = null;
        }
        super.onDestroy();
    }


}
