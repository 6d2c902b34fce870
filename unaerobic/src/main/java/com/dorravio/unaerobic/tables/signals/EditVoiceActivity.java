/*
 * Lists the voice cues and lets each one be bound to a file from the app's external cache folder.
 * onCreate builds one Sound per cue, labelled from the voice_cues string array at the same
 * position and holding the stored file name. chooseFile writes the pick to the voice_files
 * preferences, refreshes the row and asks Alarm to fill its pool again.
 */
package com.dorravio.unaerobic.tables.signals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravio.unaerobic.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The voice cues, each with the file from the external cache folder that is played in place of the
 * built-in sound. A tap chooses a file for the cue, or the built-in sound again; the choice is kept
 * in the "voice_files" preferences, under the cue's code, for Alarm.
 */
public class EditVoiceActivity extends Activity implements Soundable {

    /**
     * Order matters: entry i is labelled by voice_cues[i], so that array needs at least this many
     * entries.
     */
    private static final int[] CUES = {TO_START_2_MIN, TO_START_1_MIN, TO_START_30_SEC, TO_START_10_SEC, TO_START_5_SEC,
            START, AFTER_START_1, AFTER_START_2, AFTER_START_3, AFTER_START_4, AFTER_START_5, BREATHE, FINISH_TRAINING};

    private final ArrayList<Sound> sounds = new ArrayList<>();
    private SharedPreferences voiceFiles;
    private SoundsArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voiceFiles = getSharedPreferences("voice_files", Context.MODE_PRIVATE);
        String[] labels = getResources().getStringArray(R.array.voice_cues);
        for (int i = 0; i < CUES.length; i++)
            sounds.add(new Sound(CUES[i], labels[i], voiceFiles.getString(String.valueOf(CUES[i]), "")));
        ListView list = new ListView(this);
        adapter = new SoundsArrayAdapter(this, sounds);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseFile(sounds.get(position));
            }
        });
        setContentView(list);
    }

    private void chooseFile(final Sound sound) {
        final ArrayList<String> files = new ArrayList<>();
        files.add(getString(R.string.built_in_sound));
        // Only plain files are offered, after the built-in entry at index 0. listFiles gives null
        // when the folder cannot be read, leaving just that entry.
        File[] cached = getExternalCacheDir().listFiles();
        if (cached != null)
            for (File file : cached)
                if (file.isFile())
                    files.add(file.getName());
        new AlertDialog.Builder(this).setTitle(sound.label)
                .setItems(files.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String key = String.valueOf(sound.index);
                        // Index 0 is the built-in entry, so it clears the key; every other index
                        // maps straight into files.
                        if (which == 0)
                            voiceFiles.edit().remove(key).commit();
                        else
                            voiceFiles.edit().putString(key, files.get(which)).commit();
                        // Read back after the synchronous commit, so the row shows what was
                        // stored, or an empty name after clearing.
                        sound.fileName = voiceFiles.getString(key, "");
                        adapter.notifyDataSetChanged();
                        Alarm.INST.fillPool();
                    }
                }).show();
    }
}
