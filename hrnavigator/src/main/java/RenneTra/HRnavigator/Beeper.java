package RenneTra.HRnavigator;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief ビーパークラス
 */
public class Beeper {
    private Timer        timer;
    private Handler      handle;
    private int          period;
    private ToneGenerator tg;

    /**
     * @brief コンストラクタ
     */
    public Beeper() {
        timer  = null;
        handle = null;
        period = 0;
        tg     = null;
    }

    /**
     * @brief ビーパー周期設定
     * @return なし
     */
    void setPeriod(int p) {
        // Setting the same period again does nothing, so a running timer is not restarted. A zero
        // period stops the beeps.
        if (p == period) {
            return;
        }
        period = p;
        if (period != 0) {
            start();
        } else {
            stop();
        }
    }

    /**
     * ビーパー開始
     * @return なし
     */
    void start() {
        if (tg != null) {
            // stop() clears the period, keep it for the restart
            int p = period;
            stop();
            period = p;
        }
        if (period == 0) {
            return;
        }
        tg = new ToneGenerator(AudioManager.STREAM_SYSTEM, 50);

        handle = new Handler();
        final Handler beepHandle = handle;

        TimerTask task = new TimerTask() {
            public void run() {
                // TimerTask runs on the timer thread. The beep is posted to this start's Handler
                // so it plays on the thread that called start(), even after stop() clears handle.
                beepHandle.post(new Runnable() {
                    public void run() {
                        if (tg != null) {
                            tg.startTone(ToneGenerator.TONE_PROP_BEEP);
                        }
                    }
                });
            }
        };
        timer = new Timer(false);
        // The first beep comes after one period, then one every period milliseconds.
        timer.schedule(task, period, period);
    }

    /**
     * @brief ビーパー停止
     * @return なし
     */
    void stop() {
        if (timer != null) {
            timer.cancel();
            timer  = null;
            handle = null;
            period = 0;
            tg.stopTone();
            tg.release();
            tg     = null;
        }
    }

}
