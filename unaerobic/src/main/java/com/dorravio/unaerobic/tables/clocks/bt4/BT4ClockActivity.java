/*
 * Runs a workout clock for Bluetooth LE heart-rate devices: it adds the heart-rate layout to the
 * base clock screen, passes heartbeat and tic events to ClockActivity, and closes itself when the
 * timer stops.
 */
package com.dorravio.unaerobic.tables.clocks.bt4;

import android.os.Bundle;

import com.dorravio.unaerobic.events.physic.HeartBeatEvent;
import com.dorravio.unaerobic.events.timer.TicEvent;
import com.dorravio.unaerobic.events.timer.TimerStoppedEvent;
import com.dorravio.unaerobic.tables.clocks.ClockActivity;
import com.squareup.otto.Subscribe;

public class BT4ClockActivity extends ClockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeartLayout();
    }

    @Override
    @Subscribe
    public void onTimerStopped(TimerStoppedEvent event) {
        // Finishes the screen without calling the base handler.
        finish();
    }

    @Override
    @Subscribe
    public void onHeartBeat(HeartBeatEvent event) {
        super.onHeartBeat(event);
    }

    @Override
    @Subscribe
    public void onTic(TicEvent event) {
        super.onTic(event);
    }

}
