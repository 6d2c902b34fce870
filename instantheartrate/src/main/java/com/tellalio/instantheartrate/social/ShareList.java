/*
 * Lists every app that can take a plain-text share, as icon and label rows, and starts a share
 * through the chosen one. init() asks the package manager for activities matching a text/plain
 * send, sorts them by label, lifts Facebook and then Twitter entries to the top, and sets up the
 * adapter and click handling. A click builds a send intent aimed at that activity, with text that
 * depends on the shareHrBPM value and the target package. The caller then gets the intent through
 * OnShareListener, which has to be set before any row is clicked.
 */
package com.tellalio.instantheartrate.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.Utils;

import java.util.Collections;
import java.util.List;

public class ShareList extends ListView {

	/**
	 * An empty string means no reading is set, and the generic share text is used.
	 */
	public String shareHrBPM = "";

	/**
	 * Serves the resolved activities in list order; the list is only read, never changed, here.
	 */
	private static class AppAdapter extends BaseAdapter {
		Context context;
		List<ResolveInfo> apps = null;
		private PackageManager pm = null;

		AppAdapter(Context context, PackageManager pm, List<ResolveInfo> apps) {
			this.pm = pm;
			this.apps = apps;
			this.context = context;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public ResolveInfo getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an id is only valid for the current list.
			return position;
		}

		private static class ShareListItem extends LinearLayout {
			public ImageView icon;
			public TextView title;

			public ShareListItem(Context context) {
				super(context);

				icon = new ImageView(context);
				icon.setLayoutParams(new LayoutParams(Utils.dp2px(44), Utils.dp2px(44)));
				title = new TextView(context);
				title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				titleParams.gravity = Gravity.CENTER_VERTICAL;
				title.setLayoutParams(titleParams);
				addView(icon);
				addView(title);
				setOrientation(LinearLayout.HORIZONTAL);
				int padding = Utils.dp2px(5);
				setPadding(padding, padding, padding, padding);
				setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		private ShareListItem newView(ViewGroup parent) {
			return new ShareListItem(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows can only be ShareListItem here, since newView() is the only place rows
			// are made.
			ShareListItem view = (ShareListItem) convertView;
			if (view == null) {
				view = newView(parent);
			}
			view.icon.setImageDrawable(getItem(position).loadIcon(pm));
			view.title.setText(getItem(position).loadLabel(pm));
			return view;
		}
	}

	private OnShareListener onShareListener;

	/**
	 * Receives the finished intent; starting the activity is up to the listener.
	 */
	public interface OnShareListener {
		public void onItemShare(Intent intent, String packageName, String className);
	}

	public ShareList(Context context) {
		super(context);
		init();
	}

	public ShareList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		PackageManager pm = this.getContext().getPackageManager();
		// Only the action and type decide which activities match; the extras on this query intent
		// are never sent.
		Intent mainIntent = new Intent(Intent.ACTION_SEND, null);
		mainIntent.setType("text/plain");
		mainIntent.putExtra(Intent.EXTRA_SUBJECT, "My Current Heart Rate");
		mainIntent.putExtra(Intent.EXTRA_TEXT, "http://www.pulse-app.example/?hr_share_android=232");

		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(pkgAppsList,
				new ResolveInfo.DisplayNameComparator(pm));

		// Move Facebook entries to the top, then Twitter entries above them.
		for (int i = 0; i < pkgAppsList.size(); i++) {
			// Here the match is on the activity class name. Moved entries end up in reverse order
			// of discovery: [A, fb1, B, fb2] becomes [fb2, fb1, A, B]. Removing at i and inserting
			// at 0 leave the item at i+1 where it was, so no entry is skipped.
			if (pkgAppsList.get(i).activityInfo.name.toLowerCase().contains("facebook")) {
				ResolveInfo itemToMove = pkgAppsList.get(i);
				pkgAppsList.remove(i);
				pkgAppsList.add(0, itemToMove);
			}
		}

		// Runs after the Facebook pass, so entries whose class name contains "twit" end up above
		// the Facebook ones.
		for (int i = 0; i < pkgAppsList.size(); i++) {
			if (pkgAppsList.get(i).activityInfo.name.toLowerCase().contains("twit")) {
				ResolveInfo itemToMove = pkgAppsList.get(i);
				pkgAppsList.remove(i);
				pkgAppsList.add(0, itemToMove);
			}
		}

		this.setAdapter(new AppAdapter(this.getContext(), pm, pkgAppsList));

		this.setBackgroundResource(R.drawable.listbg_left_img);
		this.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, Utils.listDividerColors));
		this.setDividerHeight(1);

		this.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Reads the entry by clicked position from the adapter, which holds the reordered
			    // list.
			    ResolveInfo info = (ResolveInfo) getAdapter().getItem(position);
				startShare(info);
			}
		});

		this.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setOnShareListener(OnShareListener listener) {
		this.onShareListener = listener;
	}

	public void setShareBpm(String shareBpm) {
		this.shareHrBPM = shareBpm;
	}

	/**
	 * The text depends on the package name and on shareHrBPM. With "72" and a non-Facebook target
	 * it is " My Instant Heart Rate: 72. Measured with Android App" plus the short link. Facebook
	 * targets get only the site link, with the reading as a query parameter when one is set.
	 */
	protected void startShare(ResolveInfo info) {
		ActivityInfo activity = info.activityInfo;
		ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");

		i.putExtra(Intent.EXTRA_SUBJECT, "");
		String shareText = "";

		if (activity.applicationInfo.packageName.contains("facebook")) {
			if (shareHrBPM.length() == 0) {
				shareText = "http://www.pulse-app.example";
			} else {
				shareText = "http://www.pulse-app.example/?hr_share_android=" + shareHrBPM;
			}
		} else {
			if (shareHrBPM.length() == 0) {
				shareText = "Check out Instant Heart Rate - A heart rate monitor app for Android and iPhone http://short.example/share";
			} else {
				shareText = " My Instant Heart Rate: " + shareHrBPM + ". Measured with Android App http://short.example/share";
			}
		}
		i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		// The explicit component sends the intent straight to the chosen activity, with no
		// chooser.
		i.setComponent(name);

		onShareListener.onItemShare(i, activity.applicationInfo.packageName, activity.name);
	}

	}
