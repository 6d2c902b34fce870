/*
 * Decides whether to show a rate-the-app prompt, using counters kept in the shared preferences
 * file named by PREF, and shows it. rate() calls check(), which reads the delay type, the use and
 * day limits, the first launch date and the shown flag and count. check() records the launch date
 * on the first call, then returns true to show the dialog, usually after marking it shown, or
 * bumps the launch count and returns false. When it returns true, showDialog() randomly picks a
 * star-rating view or a two-button dialog. Each choice logs Flurry events before it opens the
 * store page or feedback. The setters and reset() change the stored state between calls.
 */
package com.tellalio.instantheartrate.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.Utils;
import com.tellalio.instantheartrate.Preferences;
import com.flurry.android.FlurryAgent;

import java.util.Random;

/**
 * Helper class for showing rate dialog
 *
 */
public class TellalioRate {
	private static final String PREF = "TellalioRate";
	private static final String PREF_LAUNCH_COUNT = "launchCount";
	private static final String PREF_LAUNCH_DATE = "launchDate";
	private static final String PREF_DELAY_TYPE = "delayType";
	private static final String PREF_DELAY_USES = "delayUses";
	private static final String PREF_DELAY_DAYS = "delayDays";
	private static final String PREF_WAS_SHOWN = "wasShown";
	private static final String PREF_WAS_SHOWN_CNT = "wasShownInt";

	private static final String DEFAULT_TITLE = "Please take a moment to rate our app";
	private static final String DEFAULT_LATER = "Later";
	/**
	 * 86,400,000 ms per day, which fits in an int; products with day counts are widened to long
	 * before multiplying.
	 */
	private static final int DAY_MS = 1000 * 60 * 60 * 24;

	/**
	 * Delay showing the dialog for certain amount of days.
	 */
	public static final int TYPE_DAYS = 0;

	/**
	 * Delay showing dialog until app is used n times.
	 */
	public static final int TYPE_USES = 1;

	/**
	 * Delay showing the dialog until the app is used n times, then show it
	 * once more after the days delay has passed.
	 */
	public static final int TYPE_USES_FIRST = 2;

	/**
	 * All state lives in this mode-0 (private) preference file, so counts and flags persist across
	 * launches and across new instances.
	 */
	private SharedPreferences preferences;

	public TellalioRate(Context context) {
		preferences = context.getSharedPreferences(PREF, 0);
	}

	/**
	 * Defaults when nothing is stored are TYPE_DAYS, 10 uses and 3 days. Each call that returns
	 * false adds one to the launch count, so the count tracks calls. For example, with TYPE_USES
	 * and 10 uses, the 12th call sees a count of 11, which is greater than 10, and shows the
	 * dialog.
	 */
	private boolean check() {
		long now = System.currentTimeMillis();
		int launchCount = preferences.getInt(PREF_LAUNCH_COUNT, 0);
		int delayType = preferences.getInt(PREF_DELAY_TYPE, TYPE_DAYS);
		int delayUses = preferences.getInt(PREF_DELAY_USES, 10);
		int delayDays = preferences.getInt(PREF_DELAY_DAYS, 3);
		long delayMillis = (long) DAY_MS * delayDays;
		// Stays at now on the very first call, so a days check then compares now with now plus the
		// delay and passes only when the delay is -1.
		long launchDate = now;

		if (preferences.contains(PREF_LAUNCH_DATE)) {
			Log.i("Launch date was "
					+ preferences.getLong(PREF_LAUNCH_DATE,
							System.currentTimeMillis()));
			launchDate = preferences.getLong(PREF_LAUNCH_DATE,
					System.currentTimeMillis());
		} else {
			Log.i("Setting launch date to " + now);
			// Written only once; later calls read it back until reset() or the TYPE_USES_FIRST
			// branch overwrites it.
			preferences.edit().putLong(PREF_LAUNCH_DATE, now).commit();
		}

		switch (delayType) {
		case TYPE_DAYS:
			// While the flag is set, this branch only counts launches; clearWasShown() or reset()
			// removes the flag and lets it show again.
			if (!checkWasShown()) {
				// Shown once: markAsShown raises the shown count and returns true, so the dialog
				// appears.
				if (checkDays(delayDays, launchDate)) {
					FlurryAgent.onEvent("rate.delay_days");
					Log.i("Time to show rate dialog");
					return markAsShown();
				} else {
					Log.i("Remaining time: "
							+ (launchDate + delayMillis - System
									.currentTimeMillis()));
				}
			}
			break;
		case TYPE_USES:
			if (!checkWasShown()) {
				if (checkUses(launchCount, delayUses)) {
					FlurryAgent.onEvent("rate.delay_measurements");
					Log.i("Use countdown finished");
					return markAsShown();
				} else {
					Log.i(String.format("Launch %s from %s", launchCount,
							delayUses));
				}
			}
			break;
		// Shows at most twice. The first time the use count passes delayUses with a shown count of
		// 0, the launch date restarts and the dialog shows. Once delayDays pass after that, it
		// shows a second time. After that, every call past the use limit takes the last branch: it
		// marks as shown again but returns false.
		case TYPE_USES_FIRST:
			if (checkUses(launchCount, delayUses)) {
				if (checkWasShownCount() == 1) {
					if (checkDays(delayDays, launchDate)) {
						FlurryAgent.onEvent("rate.delay_days");
						Log.i("Time to show rate dialog");
						return markAsShown();
					}
				} else if (checkWasShownCount() == 0 && !checkWasShown()) {
					FlurryAgent.onEvent("rate.delay_measurements");
					Log.i("Use countdown finished");
					// Restarting the launch date makes the second showing's day delay count from
					// the first showing, not from the first launch.
					preferences.edit().putLong(PREF_LAUNCH_DATE,
							System.currentTimeMillis()).commit();
					return markAsShown();
				} else {
					markAsShown();
				}
			}
			break;
		// Any other stored type shows the dialog on every call, without marking it shown or
		// counting the launch.
		default:
			Log.i("Unknown delay type, show the dialog");
			return true;
		}
		increaseLaunchCount();
		return false;
	}

	/**
	 * -1 disables the day delay. With 3 days and a launch at T, this passes only once the current
	 * time exceeds T + 259,200,000 ms.
	 */
	private boolean checkDays(int delayDays, long launchDate) {
		return (delayDays == -1 || System.currentTimeMillis() > launchDate
				+ ((long) delayDays * DAY_MS));
	}

	/**
	 * Strictly greater: with delayUses of 10, the count must reach 11.
	 */
	private boolean checkUses(int launchCount, int delayUses) {
		return launchCount > delayUses;
	}

	private boolean checkWasShown() {
		return preferences.getBoolean(PREF_WAS_SHOWN, false);
	}

	/**
	 * The number of markAsShown runs; only TYPE_USES_FIRST reads it, and neither reset() nor
	 * clearWasShown() touches it.
	 */
	private int checkWasShownCount() {
		return preferences.getInt(PREF_WAS_SHOWN_CNT, 0);
	}

	/**
	 * Clear the internal shown flag allowing the dialog to be shown again if
	 * wanted.
	 */
	public void clearWasShown() {
		Log.i("Clearing dialog shown flag");
		preferences.edit().remove(PREF_WAS_SHOWN).commit();
	}

	/**
	 * Read-modify-write of the stored count; the new value is returned, but check() ignores it.
	 */
	private int increaseLaunchCount() {
		Log.i("Increasing launch count");
		int cnt = preferences.getInt(PREF_LAUNCH_COUNT, 0);
		preferences.edit().putInt(PREF_LAUNCH_COUNT, ++cnt).commit();
		return cnt;
	}

	private void launchRate(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private boolean markAsShown() {
		Log.i("Marking dialog as shown");
		// The count and the flag change in one commit, so they stay in step; the constant true
		// lets callers return the result directly.
		preferences
				.edit()
				.putInt(PREF_WAS_SHOWN_CNT,
						preferences.getInt(PREF_WAS_SHOWN_CNT, 0) + 1)
				.putBoolean(PREF_WAS_SHOWN, true).commit();
		return true;
	}

	/**
	 * Reset all delay counters.
	 */
	public void reset() {
		Log.i("Reseting counters");
		// Restarts both the use count and the day clock from now, then drops the shown flag; the
		// shown count is kept, so TYPE_USES_FIRST stays suppressed after two showings.
		preferences.edit().putInt(PREF_LAUNCH_COUNT, 0)
				.putLong(PREF_LAUNCH_DATE, System.currentTimeMillis()).commit();
		clearWasShown();
	}

	/**
	 * Display the rating dialog if the delay conditions are met
	 * 
	 * @param context
	 *            Target context for which to show the dialog from
	 * @param title
	 *            Dialog title. Can be null, then default will be shown
	 * @param later
	 *            Cancel button text. If null default will be later
	 * @param rate
	 *            Positive button ("Rate") text.
	 */
	public void rate(Context context, String title, String later, String rate) {
		// check() writes to preferences on every call, so calling rate() more than once per launch
		// advances the counters more than once; rate gets no default text.
		if (check()) {
			if (title == null) {
				title = DEFAULT_TITLE;
			}
			if (later == null) {
				later = DEFAULT_LATER;
			}

			showDialog(context, title, later, rate);
		}
	}

	private void showDialog(Context context, String title, String later,
			String rate) {

		// A new Random is used on each call; about half of showings get the star view (rate.a) and
		// the rest get the two-button dialog (rate.b).
		Random r = new Random();
		if (r.nextBoolean()) {
			FlurryAgent.onEvent("rate.a");
			showStarsDialog(context, title, later);
		} else {
			FlurryAgent.onEvent("rate.b");
			showSelectionDialog(context, title, later, rate);
		}
	}

	private void showSelectionDialog(final Context context, String title,
			String later, String rate) {
		// Both buttons dismiss the dialog, and only the positive one opens the store; because it
		// is cancelable, back also closes it, with no event logged.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton(later,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FlurryAgent.onEvent("rate.b.later");
						dialog.dismiss();
					}
				})
				.setPositiveButton(rate, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FlurryAgent.onEvent("rate.b.rate");
						launchRate(context);
						dialog.dismiss();
					}
				}).setTitle(title).setCancelable(true);
		builder.create().show();
	}

	private void showStarsDialog(final Context context, String title,
			String later) {

		final DialogView view = new DialogView(context, title, later);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);

		// Created before the listeners are attached so that the anonymous listeners can capture it
		// and dismiss it.
		final AlertDialog dialog = builder.create();

		view.setOnRatingBarChangedListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				FlurryAgent.onEvent("rate.a.rating." + (int) rating);
				// 1 or 2 stars go to feedback, 3 to 5 to the store. For example, a rating of 2.0
				// logs rate.a.rating.2 and calls Preferences.feedback. fromUser is ignored.
				if (rating < 3f) {
					Preferences.feedback(context);
				} else {
					launchRate(context);
				}

				dialog.dismiss();
			}
		});

		view.setOnLaterClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("rate.a.later");
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Set the days countdown. Can be used to override previous value with new
	 * data.
	 * 
	 * @param days
	 *            Days to delay the dialog.
	 */
	public void setDelayDays(int days) {
		preferences.edit().putInt(PREF_DELAY_DAYS, days).commit();
	}

	/**
	 * Set the countdown type.
	 * 
	 * @param type
	 *            TYPE_DAYS, TYPE_USES or TYPE_USES_FIRST, depends on how you
	 *            want to show the dialog.
	 */
	public void setDelayType(int type) {
		preferences.edit().putInt(PREF_DELAY_TYPE, type).commit();
	}

	/**
	 * Set the use countdown. Can be used to override previous countdown with
	 * new data
	 * 
	 * @param uses
	 *            Number of uses after which you want to show the dialog. Used
	 *            by TYPE_USES and TYPE_USES_FIRST
	 */
	public void setDelayUses(int uses) {
		preferences.edit().putInt(PREF_DELAY_USES, uses).commit();
	}

	/**
	 * Arranges the title, a five-star bar and a clickable later text in a vertical column. It
	 * measures and places them itself in onMeasure and onLayout instead of using FrameLayout's
	 * stacking.
	 */
	private class DialogView extends FrameLayout {

		private Utils utils;
		private TextView title, later;
		private RatingBar stars;

		public DialogView(Context context, String title, String later) {
			super(context);

			utils = Utils.getInstance(context);

			this.title = new TextView(context);
			this.title.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			this.title.setPadding(utils.dp2px(10), utils.dp2px(10),
					utils.dp2px(10), utils.dp2px(10));
			this.title.setGravity(Gravity.CENTER_HORIZONTAL);
			this.title.setText(title == null ? DEFAULT_TITLE : title);
			addView(this.title);

			this.stars = new RatingBar(context);
			this.stars.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			this.stars.setPadding(0, utils.dp2px(5), 0, utils.dp2px(5));
			this.stars.setNumStars(5);
			// Whole-star steps keep the reported rating integral, which the listener's (int) cast
			// and its threshold of 3 rely on.
			this.stars.setStepSize(1.0f);
			this.stars.setMax(5);
			addView(this.stars);

			this.later = new TextView(context);
			this.later.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			this.later
					.setText(later == null ? TellalioRate.DEFAULT_LATER : later);
			this.later.setPadding(utils.dp2px(10), utils.dp2px(10),
					utils.dp2px(10), utils.dp2px(10));
			this.later.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(this.later);
		}

		/**
		 * The title spans the full width at the top; the stars and the later text are centered
		 * under it, each starting at the bottom of the view above. For example, with l = 0 and r =
		 * 600, center is 300, so a 240-wide star bar spans 180 to 420.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {

			int center = (r - l) / 2 + l;
			int height = (b - t) / 2;

			title.layout(l, t, r, t + title.getMeasuredHeight());

			stars.layout(
					center - stars.getMeasuredWidth() / 2,
					title.getBottom(),
					stars.getMeasuredWidth() / 2 + center,
					title.getBottom() + stars.getMeasuredHeight());

			later.layout(
					center - later.getMeasuredWidth() / 2,
					stars.getBottom(),
					center + later.getMeasuredWidth() / 2,
					stars.getBottom() + later.getMeasuredHeight());

		}

		/**
		 * Each child is measured with the parent's own specs, then the height is forced EXACTLY to
		 * the sum of the three heights, for example 60 + 50 + 40 = 190.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			title.measure(widthMeasureSpec, heightMeasureSpec);
			stars.measure(widthMeasureSpec, heightMeasureSpec);
			later.measure(widthMeasureSpec, heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(title
					.getMeasuredHeight()
					+ 0
					+ stars.getMeasuredHeight()
					+ later.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

		/**
		 * The listener goes on the later text itself, so tapping that text acts as the dialog's
		 * cancel button.
		 */
		public void setOnLaterClickedListener(View.OnClickListener listener) {
			later.setOnClickListener(listener);
		}

		public void setOnRatingBarChangedListener(
				RatingBar.OnRatingBarChangeListener listener) {
			stars.setOnRatingBarChangeListener(listener);
		}
	}
}
