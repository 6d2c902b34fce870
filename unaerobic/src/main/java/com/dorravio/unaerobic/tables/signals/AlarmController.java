/*
 * Builds and shows a full-screen signals dialog that lets the user edit the current alarm's sound
 * settings, all of which live in the shared Alarm.INST singleton. showSignalsDialog inflates the
 * layout and fills the controls from Alarm.INST, with setVoiceRadios ticking one box per voice
 * code held in the current table. The heart-rate checkbox and seek bar write their state to
 * Alarm.INST as they change, and setHeartText keeps the label under the bar in step. When the
 * dialog is cancelled, saveVoiceRadios and the cancel listener copy every control back into
 * Alarm.INST.
 */
package com.dorravio.unaerobic.tables.signals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorravio.unaerobic.Const;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.roboto.RightCheckbox;
import com.dorravio.unaerobic.utils.Utils;

public class AlarmController implements Soundable, Const {

	/**
	 * Must be an Activity, because showSignalsDialog casts it to get a layout inflater.
	 */
	private Context context;

    public AlarmController(Context context) {
        this.context = context;
    }

    /**
     * position is an index into Alarm.ttsIntervals; values of 60 or more are shown in whole
     * minutes, so 60 reads as 1 minute while 30 stays 30 with the second suffix.
     */
    private void setHeartText(int position, TextView heartText) {
		int value = Alarm.ttsIntervals[position];
        int finalValue = (value >= 60) ? value / 60 : value;
        if (Alarm.INST.ttsTurnedOn) {
            heartText.setText("Heart rate sounds every " + finalValue + ((value >= 60) ? " minute" : " second"));
        } else {
            heartText.setText("HxR sounds disabled");
        }
    }

    /**
     * These views and the dialog are rebuilt on every showSignalsDialog call and shared with the
     * anonymous listeners it registers.
     */
    TextView heartText;
    SeekBar heartSeek;
    CheckBox heartCheck;
	Dialog signalsDialog;

    /**
     * Only sets boxes to checked; boxes whose code is absent keep the unchecked state they have in
     * the freshly inflated layout.
     */
    private void setVoiceRadios() {
		if (Alarm.INST._curTable.getVoices().contains(TO_START_2_MIN)) {
			((CheckedTextView) signalsDialog.findViewById(R.id.voice2to)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(TO_START_1_MIN)) {
			((CheckedTextView) signalsDialog.findViewById(R.id.voice1to)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(TO_START_30_SEC)) {
			((CheckedTextView) signalsDialog.findViewById(R.id.voice30to)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(TO_START_10_SEC)) {
			((CheckedTextView) signalsDialog.findViewById(R.id.voice10to)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(TO_START_5_SEC)) {
			((CheckedTextView) signalsDialog.findViewById(R.id.voice5to)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(START)) {
			((CheckedTextView) signalsDialog.findViewById(R.id.voicestart)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(AFTER_START_1)) {
			((CheckBox) signalsDialog.findViewById(R.id.voice1after)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(AFTER_START_2)) {
			((CheckBox) signalsDialog.findViewById(R.id.voice2after)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(AFTER_START_3)) {
			((CheckBox) signalsDialog.findViewById(R.id.voice3after)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(AFTER_START_4)) {
			((CheckBox) signalsDialog.findViewById(R.id.voice4after)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(AFTER_START_5)) {
			((CheckBox) signalsDialog.findViewById(R.id.voice5after)).setChecked(true);
		}
		if (Alarm.INST._curTable.getVoices().contains(BREATHE)) {
			((CheckBox) signalsDialog.findViewById(R.id.voicebreathe)).setChecked(true);
		}
	}

	/**
	 * Clearing first makes the voice set end up holding exactly the ticked codes, so any box left
	 * unticked drops its code.
	 */
	private void saveVoiceRadios() {
		Alarm.INST._curTable.getVoices().clear();
		if (((CheckedTextView) signalsDialog.findViewById(R.id.voice2to)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(TO_START_2_MIN);
		}
		if (((CheckedTextView) signalsDialog.findViewById(R.id.voice1to)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(TO_START_1_MIN);
		}
		if (((CheckedTextView) signalsDialog.findViewById(R.id.voice30to)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(TO_START_30_SEC);
		}
		if (((CheckedTextView) signalsDialog.findViewById(R.id.voice10to)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(TO_START_10_SEC);
		}
		if (((CheckedTextView) signalsDialog.findViewById(R.id.voice5to)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(TO_START_5_SEC);
		}
		if (((CheckedTextView) signalsDialog.findViewById(R.id.voicestart)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(START);
		}
		if (((CheckBox) signalsDialog.findViewById(R.id.voice1after)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(AFTER_START_1);
		}
		if (((CheckBox) signalsDialog.findViewById(R.id.voice2after)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(AFTER_START_2);
		}
		if (((CheckBox) signalsDialog.findViewById(R.id.voice3after)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(AFTER_START_3);
		}
		if (((CheckBox) signalsDialog.findViewById(R.id.voice4after)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(AFTER_START_4);
		}
		if (((CheckBox) signalsDialog.findViewById(R.id.voice5after)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(AFTER_START_5);
		}
		if (((CheckBox) signalsDialog.findViewById(R.id.voicebreathe)).isChecked()) {
			Alarm.INST._curTable.getVoices().add(BREATHE);
		}
	}

	@SuppressLint("SetTextI18n")
    public void showSignalsDialog() {
		// Theme_Black gives a full-screen dark dialog, and the title bar is removed before the
		// content view is set.
		signalsDialog = new Dialog(context, android.R.style.Theme_Black);
		signalsDialog.setCancelable(true);
		signalsDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		signalsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		@SuppressLint("InflateParams")
		ScrollView contentView = (ScrollView) ((Activity) context).getLayoutInflater().inflate(R.layout.signals, null);
		// The width is 30 pixels less than Utils.smallerDim, and the height fills the parent.
		signalsDialog.setContentView(contentView, new RelativeLayout.LayoutParams(Utils.smallerDim - 30, ViewGroup.LayoutParams.MATCH_PARENT));
		setVoiceRadios();
		((RightCheckbox) signalsDialog.findViewById(R.id.vibro)).setChecked(Alarm.INST.vibrationEnabled);
		((CheckBox) signalsDialog.findViewById(R.id.vibroOnDevice)).setChecked(Alarm.INST.vibrationOnDeviceEnabled);
		((SeekBar) signalsDialog.findViewById(R.id.volume_seekbar)).setProgress(Alarm.INST.volume);
		// Settings are written back only on cancel, for example by the back key; closing the
		// dialog any other way leaves the voices, vibration and volume unsaved.
		signalsDialog.setOnCancelListener(new OnCancelListener() {
            @Override
			public void onCancel(DialogInterface dialog) {
				saveVoiceRadios();
				// heartCheck and heartSeek are assigned further down this method, before show, so
				// they are set by the time a cancel can happen.
				Alarm.INST.ttsTurnedOn = heartCheck.isChecked();
				Alarm.INST.ttsIntervalPosition = heartSeek.getProgress();
				Alarm.INST.vibrationEnabled = ((RightCheckbox) signalsDialog.findViewById(R.id.vibro)).isChecked();
				Alarm.INST.vibrationOnDeviceEnabled = ((CheckBox) signalsDialog.findViewById(R.id.vibroOnDevice)).isChecked();
				Alarm.INST.volume = ((SeekBar) signalsDialog.findViewById(R.id.volume_seekbar)).getProgress();
			}
		});
		// getExternalCacheDir returns null when external storage is unavailable; the edit button
		// is then hidden, but it still keeps its space and its click listener.
		if (context.getExternalCacheDir() == null) {
			signalsDialog.findViewById(R.id.edit_sounds).setVisibility(View.INVISIBLE);
		}
		signalsDialog.findViewById(R.id.edit_sounds).setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
				// Opens the voice editor on top of the dialog, which stays open behind it.
				context.startActivity(new Intent(context, EditVoiceActivity.class));
			}
		});
		heartText = (TextView) signalsDialog.findViewById(R.id.heart_seekbar_text);
		heartSeek = (SeekBar) signalsDialog.findViewById(R.id.heart_seekbar);
		// The seek bar is usable only while heart-rate speech is on; the checkbox listener keeps
		// it in step later.
		heartSeek.setEnabled(Alarm.INST.ttsTurnedOn);
		heartCheck = (CheckBox) signalsDialog.findViewById(R.id.heart_check);
		heartCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// The on/off change goes to Alarm.INST right away, not only on cancel.
				Alarm.INST.ttsTurnedOn = isChecked;
				heartSeek.setEnabled(isChecked);
				Alarm.INST.setInterval(heartSeek.getProgress());
				setHeartText(heartSeek.getProgress(), heartText);
			}
		});
		// A maximum of length-1 lets the progress value be used directly as an ttsIntervals index,
		// for example 0 to 4 for five intervals; it is set before the progress at 194 so the
		// stored position is not clamped.
		heartSeek.setMax(Alarm.ttsIntervals.length-1);
		heartSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

            @Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

            @Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Runs for both user drags and the setProgress call below, which is how the label
				// first gets its text when the stored position is not 0.
				Alarm.INST.setInterval(progress);
				setHeartText(progress, heartText);
			}
		});
		// The listeners are attached before these two calls so that they fire on any state change
		// and start Alarm.INST and the label off consistent.
		heartSeek.setProgress(Alarm.INST.ttsIntervalPosition);
		heartCheck.setChecked(Alarm.INST.ttsTurnedOn);
		// This replaces the animation assigned at the top, so the left animation is the one in
		// effect when the dialog shows.
		signalsDialog.getWindow().getAttributes().windowAnimations = R.style.left_dialog_animation;
		signalsDialog.show();
	}
	
}
