package com.dorravio.unaerobic.tables.clocks;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.physic.ContractionEvent;
import com.dorravio.unaerobic.events.physic.HeartBeatEvent;
import com.dorravio.unaerobic.events.timer.ForceStopEvent;
import com.dorravio.unaerobic.events.timer.ImediateBreathEvent;
import com.dorravio.unaerobic.events.timer.TicEvent;
import com.dorravio.unaerobic.events.timer.TimerStoppedEvent;
import com.dorravio.unaerobic.stats.StatsDAO;
import com.dorravio.unaerobic.tables.signals.Alarm;
import com.squareup.otto.Subscribe;

/**
 * The timer of a run. It is started with the table's name ("table_name"), its cycles ("cycles":
 * tablesize, breathe<i>, hold<i>) and the first cycle ("number"), as the clock screen is. Each
 * second it posts a TicEvent (the phase's length and the seconds into it) and drives the signals;
 * it records the session: each breathe and hold when it ends with its length, each contraction
 * with the time since the last one or the hold's start, and each pulse.
 *
 * Subclasses hook in with onTic and vibrateOrSound, and may override the event handlers. Otto
 * finds only the handlers that a class declares itself, so the events reach this service through
 * a listener of its own, which calls the handlers.
 */
public class ClockService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tic = new Runnable() {
        @Override
        public void run() {
            tic();
        }
    };

    private String name;
    private int[] breathe;
    private int[] hold;
    private int cycle;
    private boolean breathing;
    private int time;
    private int timePassed;
    private int totalWorkout;
    private int segmentStart;
    private int heartRate = HeartBeatEvent.NO_DATA;
    private StatsDAO stats;
    private long session;
    private boolean running;

    private final Object listener = new Object() {
        @Subscribe
        public void onForceStop(ForceStopEvent event) {
            ClockService.this.onForceStop(event);
        }

        @Subscribe
        public void onImmediateBreath(ImediateBreathEvent event) {
            ClockService.this.onImmediateBreath(event);
        }

        @Subscribe
        public void onContraction(ContractionEvent event) {
            ClockService.this.onContraction(event);
        }

        @Subscribe
        public void onHeartBeat(HeartBeatEvent event) {
            ClockService.this.onHeartBeat(event);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (running || intent == null)
            return START_NOT_STICKY;
        name = intent.getStringExtra("table_name");
        Bundle cycles = intent.getBundleExtra("cycles");
        int size = cycles.getInt("tablesize");
        breathe = new int[size];
        hold = new int[size];
        for (int i = 0; i < size; i++) {
            breathe[i] = cycles.getInt("breathe" + i);
            hold[i] = cycles.getInt("hold" + i);
        }
        cycle = intent.getIntExtra("number", 0);
        for (int i = cycle; i < size; i++)
            totalWorkout += breathe[i] + hold[i];
        breathing = true;
        stats = new StatsDAO(this, name);
        session = stats.startSession(System.currentTimeMillis());
        running = true;
        BusProvider.INST.getBus().register(listener);
        handler.post(tic);
        return START_NOT_STICKY;
    }

    private int phaseLength() {
        return breathing ? breathe[cycle] : hold[cycle];
    }

    private void tic() {
        if (time >= phaseLength())
            endPhase();
        if (!running)
            return;
        BusProvider.INST.getBus().post(new TicEvent(name, cycle, breathing, phaseLength(), time));
        Alarm.INST.onTic(breathing, breathe[cycle], time, heartRate);
        vibrateOrSound(time, breathing, phaseLength());
        onTic(timePassed, totalWorkout, false);
        time++;
        timePassed++;
        handler.postDelayed(tic, 1000);
    }

    /** Ends the current phase: breathing gives way to the hold, a hold to the next cycle or the end. */
    private void endPhase() {
        long now = System.currentTimeMillis();
        if (breathing) {
            stats.addEvent(session, StatsDAO.BREATHE, time, now);
            breathing = false;
        } else {
            stats.addEvent(session, StatsDAO.HOLD, time - segmentStart, now);
            breathing = true;
            cycle++;
        }
        time = 0;
        segmentStart = 0;
        if (cycle >= breathe.length) {
            Alarm.INST.onTableFinish();
            stop();
        }
    }

    private void stop() {
        if (!running)
            return;
        running = false;
        handler.removeCallbacks(tic);
        stats.endSession(session, System.currentTimeMillis());
        stats.onDestroy();
        BusProvider.INST.getBus().unregister(listener);
        BusProvider.INST.getBus().post(new TimerStoppedEvent());
        stopSelf();
    }

    /**
     * Called each second: the seconds since the run began, the run's whole length, and whether it
     * is paused (a run never is).
     */
    protected void onTic(int timePassedSec, int totalWorkoutSec, boolean isPaused) {
    }

    /**
     * Called each second, for devices that signal the run themselves: the seconds into the phase
     * (0 when it begins), whether the phase is breathing, and the phase's length.
     */
    protected void vibrateOrSound(int count, boolean breathing, int phaseLength) {
    }

    public void onForceStop(ForceStopEvent event) {
        stop();
    }

    /** Goes from the hold to the next breathing at once. */
    public void onImmediateBreath(ImediateBreathEvent event) {
        if (running && !breathing) {
            handler.removeCallbacks(tic);
            endPhase();
            if (running)
                handler.post(tic);
        }
    }

    public void onContraction(ContractionEvent event) {
        if (running && !breathing) {
            // time already counts the next tic: the clock shows time - 1
            stats.addEvent(session, StatsDAO.CONTRACTION, time - 1 - segmentStart, System.currentTimeMillis());
            segmentStart = time - 1;
        }
    }

    public void onHeartBeat(HeartBeatEvent event) {
        heartRate = event.getPulse();
        if (running && heartRate != HeartBeatEvent.NO_DATA)
            stats.addEvent(session, StatsDAO.PULSE, heartRate, System.currentTimeMillis());
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
