/*
 * Single shared instance that gives sound, vibration and spoken heart-rate cues while a table
 * runs. init must come first: it loads the stored settings, gets the vibrator, builds the map from
 * cue codes to sounds and starts the speech engine. setTable must also run before onTic, which
 * reads the table's voice list on each tic. onDestroy writes the settings back to the same
 * preferences and releases the player and the speech engine.
 */
package com.dorravio.unaerobic.tables.signals;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.dorravio.unaerobic.Const;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.Table;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public enum Alarm implements Soundable, Const, TextToSpeech.OnInitListener {
    INST;

    // shared preferences
    public static final String VOLUME = "volume";
    public static final String VIBRO = "vibro";
    public static final String VIBRO_ON_DEVICE = "vibroOnDevice";
    public static final String HEART_CHECKED = "heartChecked";
    public static final String HEART_SEEK = "heartSeek";

    public Vibrator v;
    MediaPlayer mediaPlayer;
    public boolean ttsTurnedOn;
    public boolean vibrationEnabled;
    public boolean vibrationOnDeviceEnabled;
    public int volume;
    /**
     * volume is read with a default of 15, and the gain formula in playSound treats this as its
     * top value.
     */
    public static final int MAX_VOLUME = 30;

    /**
     * An index into ttsIntervals; ttsInterval holds the value at that index and is kept in step
     * with it by init and setInterval.
     */
    public int ttsIntervalPosition;
    public int ttsInterval;
    private int interval;

    /**
     * Interval by seconds
     */
    public static int[] ttsIntervals =
       {10, 20, 30, 40, 60, 120,
        180, 300, 600, 1200};

    /**
     * A value is either an Integer raw resource id or a stored voice-file value, which playSound
     * appends to the cache path.
     */
    HashMap<Integer, Object> soundPool = new HashMap<>();

    public Table _curTable;
    public ArrayList<Integer> voices;

    public TextToSpeech mTts;
    boolean ttsWorksOnDevice = false;

    private Context context;
    private String cachePath;
    private SharedPreferences _preferedSettings;

    public void init(Context context) {
        this.context = context;
        _preferedSettings = context.getSharedPreferences("sharedSettings", Context.MODE_PRIVATE);
        ttsTurnedOn = _preferedSettings.getBoolean(HEART_CHECKED, true);
        // The default position 4 selects 60 from ttsIntervals; a stored position outside 0 to 9
        // throws here.
        ttsIntervalPosition = _preferedSettings.getInt(HEART_SEEK, 4);
        ttsInterval = ttsIntervals[ttsIntervalPosition];

        vibrationEnabled = _preferedSettings.getBoolean(VIBRO, true);
        vibrationOnDeviceEnabled = _preferedSettings.getBoolean(VIBRO_ON_DEVICE, true);
        volume = _preferedSettings.getInt(VOLUME, 15);
        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mediaPlayer = new MediaPlayer();
        fillPool();
        // directory holding the custom voice files
        File path = context.getExternalCacheDir();
        // With no external cache directory, cachePath stays null and playSound skips every custom
        // voice file.
        if (path == null)
            cachePath = null;
        else
            cachePath = path.getPath() + "/";
        // Initialize the speech engine and listen to
        // the onInit callback
        try {
            // If construction fails, mTts stays null, and onTic then never speaks.
            mTts = new TextToSpeech(context, this);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onInit(int status) {
        // The TTS engine has finished initializing
        ttsWorksOnDevice = true;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isTtsTurnedOn() {
        return this.ttsTurnedOn;
    }

    public int getTtsInterval() {
        return ttsIntervals[ttsIntervalPosition];
    }

    void fillPool() {
        soundPool.put(TO_START_2_MIN, R.raw.to2min);
        soundPool.put(TO_START_1_MIN, R.raw.to1min);
        soundPool.put(TO_START_30_SEC, R.raw.to30sec);
        soundPool.put(TO_START_10_SEC, R.raw.to10sec);
        soundPool.put(TO_START_5_SEC, R.raw.to5sec);
        soundPool.put(START, R.raw.start);
        soundPool.put(AFTER_START_1, R.raw.after1min);
        soundPool.put(AFTER_START_2, R.raw.after2min);
        soundPool.put(AFTER_START_3, R.raw.after3min);
        soundPool.put(AFTER_START_4, R.raw.after4min);
        soundPool.put(AFTER_START_5, R.raw.after5min);
        soundPool.put(BREATHE, R.raw.breathe);
        soundPool.put(FINISH_TRAINING, R.raw.finish_training);
        SharedPreferences preferences = context.getSharedPreferences("voice_files", Context.MODE_PRIVATE);
        Map<String, ?> voiceFiles = preferences.getAll();
        for (String key : voiceFiles.keySet()) {
            // Each key must parse as a cue code or this throws. Custom entries are added after the
            // bundled ones, so a file stored under an existing code replaces that bundled sound.
            soundPool.put(Integer.parseInt(key), voiceFiles.get(key));
        }
    }

    public void onDestroy() {
        SharedPreferences.Editor editor = _preferedSettings.edit();
        editor.putBoolean(VIBRO, vibrationEnabled);
        editor.putBoolean(VIBRO_ON_DEVICE, vibrationOnDeviceEnabled);
        editor.putInt(VOLUME, volume);
        editor.putBoolean(HEART_CHECKED, ttsTurnedOn);
        editor.putInt(HEART_SEEK, ttsIntervalPosition);
        // commit writes synchronously before the player and speech engine are released.
        editor.commit();

        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        if (mTts != null) {
            // Close the Text To Speech Library
            try {
                mTts.stop();
                mTts.shutdown();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Plays either a bundled raw sound or a custom voice file from the cache directory
     */
    public void playSound(int what) {
        Object soundValue = soundPool.get(what);
        // The last cue's player is let go before the next one takes its place.
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (soundValue instanceof Integer) {
            mediaPlayer = MediaPlayer.create(context.getApplicationContext(), (Integer) soundValue);
            // A logarithmic curve: volume 15 gives 1 - ln15/ln30 ≈ 0.20 gain, volume 0 gives 0,
            // and volumes 29 and 30 give 1.
            float log = (float)(Math.log(Math.max(1, MAX_VOLUME - volume)) / Math.log(MAX_VOLUME));
            // MediaPlayer.create returns null when it cannot build a player; the cue is then
            // silent.
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1 - log, 1 - log);
                // MediaPlayer.create returns an already prepared player
                mediaPlayer.start();
            }
        } else {
            try {
                if (cachePath == null)
                    return;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(cachePath + soundPool.get(what));
                float log = (float) (Math.log(Math.max(1, MAX_VOLUME - volume)) / Math.log(MAX_VOLUME));
                mediaPlayer.setVolume(1 - log, 1 - log);
                // A file-based player is prepared in the background and starts only when
                // preparation completes.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts tics since the last spoken heart rate.
     */
    int ttsCounter = 0;

    public void onTic(boolean isTraining, int alarmDiff, int time, int heartRate) {
        // vibro
        if (time == 0) {
            if (vibrationEnabled) {
                v.vibrate(200);
            }
        }

        // voices
        if (isTraining) {
            // For example, time 90 and alarmDiff 30 give a delta of 60, and cue 60 plays if the
            // table's voices contain it.
            int delta = time - alarmDiff;
            // At time 0 the breathe cue (in training) or the start cue (outside training) takes
            // precedence over a code match.
            if (time == 0 && voices.contains(BREATHE))
                playSound(BREATHE);
            else if (voices.contains(delta))
                playSound(delta);
        } else {
            if (time == 0 && voices.contains(START))
                playSound(START);
            else if (voices.contains(time))
                playSound(time);
        }

        // tts
        boolean enabled = ttsTurnedOn && ttsWorksOnDevice && (mTts != null);
        // The counter grows even while speech is off, so turning speech on after a long gap makes
        // it speak on the very next tic.
        ttsCounter++;
        if (enabled) {
            if (ttsCounter >= ttsInterval) {
                ttsCounter = 0;
                // A heart rate of 20 or below is not spoken, but the counter has already been
                // reset, so the next attempt waits a full interval.
                if (heartRate > 20)
                    try {
                        // QUEUE_FLUSH drops any announcement still waiting, so only the newest
                        // reading is spoken.
                        mTts.speak("heart rate " + heartRate, TextToSpeech.QUEUE_FLUSH, null);
                    } catch (Exception e) {
                        // do nothing
                    }
            }
        }
    }

    public void onTableFinish() {
        playSound(FINISH_TRAINING);
        if (vibrationEnabled)
            v.vibrate(200);
    }

    public void setTable(Table table) {
        _curTable = table;
        // Until this runs, voices is null and onTic fails.
        voices = table.getVoices();
    }

    /**
     * The argument is a position, not seconds: 2 selects ttsIntervals[2], which is 30.
     */
    public void setInterval(int ttsInterval) {
        this.ttsIntervalPosition = ttsInterval;
        this.ttsInterval = ttsIntervals[ttsIntervalPosition];
    }

    public boolean isVibrationOnDeviceEnabled() {
        return vibrationOnDeviceEnabled;
    }
}
