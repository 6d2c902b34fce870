/*
 * Decides on a background thread whether to invite the user to the accelerometer test and, if so,
 * builds the invitation dialog. start runs shouldShow on a new thread and passes this object to
 * the callback, which then calls showInvitationDialog. Because that method creates a Dialog, the
 * callback has to move the call onto the UI thread. Accepting, declining or cancelling sets the
 * has-launched flag in Config; declining with the remind-me-later box ticked resets the launch
 * count instead.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tellalio.instantheartrate.R;
import com.tellalio.android.common.Log;

public class TestInvite {
	public abstract static class TestInviteCallback {
		public abstract void showDialog(TestInvite testInvite);
	}

	private static final String LOG_TAG = "TestInvite";
	private Config config;
	private Context context;

	/**
	 * Counts calls until LAUNCH_DELAY is reached and only then asks the server. With a delay of 5,
	 * the first five calls move the count from 0 to 5 and return false, and the sixth performs the
	 * check. The result is true only when the flag is unset and check reports no stored data; a
	 * network error makes check return false.
	 */
	private boolean shouldShow() {
		if (config.getHasLaunched()) {
			Log.i(LOG_TAG, "Dialog was shown before");
		} else {
			if (config.getLaunchCount() >= Config.LAUNCH_DELAY) {
				Uploader uploader = new Uploader();
				boolean state = uploader.check();
				Log.i(LOG_TAG, state ? "No data" : "Have data");
				return state;
			} else {
				Log.i(LOG_TAG, "Increasing launch count");
				config.increaseLaunchCount();
			}
		}
		return false;
	}

	public void showInvitationDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.accelerometer_test_invitation_dialog);
		dialog.setTitle(R.string.accelerometerTest_inviteTitle);

		final CheckBox remindMeLater = (CheckBox) dialog
				.findViewById(R.id.accelerometer_remindMeLater);
		final Button yes = (Button) dialog.findViewById(R.id.accelerometer_yes);
		Button no = (Button) dialog.findViewById(R.id.accelerometer_no);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				config.setHasLaunched(true);
			}
		});

		// While the box is ticked, the only choice left is to decline.
		remindMeLater
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						yes.setEnabled(!isChecked);
					}
				});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (remindMeLater.isChecked())
					config.resetLaunchCount();
				else
					config.setHasLaunched(true);
				dialog.dismiss();
			}
		});

		// The flag is set before the launch, so the invitation is not offered again even if
		// starting the test throws.
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				config.setHasLaunched(true);
				yes.setText(context
						.getString(R.string.accelerometerTest_inviteWait));
				yes.setEnabled(false);
				try {
					context.startActivity(new Intent(context, Test.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Must run before showInvitationDialog, which uses the context and config stored here.
	 */
	public void start(Context context, final TestInviteCallback callback) {
		this.context = context;
		config = Config.get(this.context);

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (shouldShow()) {
					Log.i(LOG_TAG, "Showing invitation dialog");
					callback.showDialog(TestInvite.this);
				}
			}
		}).start();
	}
}
