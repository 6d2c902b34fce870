/*
 * Shows, as a dark list, every activity that can receive a plain-text ACTION_SEND, and turns a tap
 * on one into a share. init queries the package manager, sorts the results by label, moves
 * Twitter-like and Facebook-like entries to the top and hands the list to AppAdapter, which draws
 * one icon-and-label row per entry. Callers store per-service texts with setMessage before a tap.
 * startShare then either opens FacebookShareActivity with fields parsed from the Facebook message,
 * or builds a targeted send intent and passes it to the OnShareListener instead of starting it
 * itself.
 */
package com.tellalio.android.common.social;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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

import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.Config;
import com.tellalio.android.common.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShareList extends ListView {

    /**
     * Keys into messages; SERVICE_GENERAL covers every app that is neither Facebook-like nor
     * Twitter-like.
     */
    public static final Integer SERVICE_GENERAL = 0;
    public static final Integer SERVICE_TWITTER = 100;
    public static final Integer SERVICE_FACEBOOK = 200;

    /**
     * A later setMessage for the same key replaces the earlier text.
     */
    private HashMap<Integer, String> messages = new HashMap<Integer, String>();

    private OnShareListener onShareListener;

    /**
     * Set only by the Activity constructor; startShare needs it to launch FacebookShareActivity,
     * so the Facebook path relies on that constructor.
     */
    private Activity act;

    public ShareList(Activity act) {
        super(act);
        init();
        this.act = act;
    }

    public ShareList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final PackageManager pm = getContext().getPackageManager();
        // Only the action and the MIME type decide which activities match; the extras ride along
        // and do not narrow the result.
        final Intent queryIntent = new Intent(Intent.ACTION_SEND, null);
        queryIntent.setType("text/plain");
        queryIntent
                .putExtra(Intent.EXTRA_SUBJECT, "Acme Share Detection");
        queryIntent
                .putExtra(Intent.EXTRA_TEXT, "http://www.share-test.example/?hr_share_android=232");
        final List<ResolveInfo> apps = pm.queryIntentActivities(queryIntent, 0);
        Collections.sort(apps,
                new ResolveInfo.DisplayNameComparator(pm));
        // Each activity whose class name contains "facebook" is pulled to index 0. Removing at i
        // and inserting at 0 shifts entries 0..i-1 up by one, so the next unchecked entry is still
        // at i+1 and none is skipped.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).activityInfo.name.toLowerCase().contains("facebook")) {
                ResolveInfo pack = apps.get(i);
                apps.remove(i);
                apps.add(0, pack);
            }
        }
        // Runs after the Facebook pass, so Twitter matches land above Facebook ones: sorted [A,
        // Facebook, Twitter] becomes [Facebook, A, Twitter], then [Twitter, Facebook, A]. These
        // passes match the class name, while startShare checks the package name.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).activityInfo.name.toLowerCase().contains("twit")) {
                ResolveInfo pack = apps.get(i);
                apps.remove(i);
                apps.add(0, pack);
            }
        }
        setAdapter(new AppAdapter(getContext(), pm, apps));
        setBackgroundColor(Color.DKGRAY);
        setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                Utils.listDividerColors));
        setDividerHeight(1);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The adapter returns the entry at the tapped row, so pos indexes the reordered
                // list directly.
                final ResolveInfo launchable = (ResolveInfo) getAdapter()
                        .getItem(pos);
                startShare(launchable);
            }
        });
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setMessage(Integer service, String message) {
        messages.put(service, message);
    }

    /**
     * Stores String.format(template, placeholders), so "Rate: %s bpm" with "72" becomes "Rate: 72
     * bpm". With no placeholders the template is stored as is, and a % in it is not interpreted.
     */
    public void setMessage(Integer service, String template,
                           String... placeholders) {
        if (template == null)
            throw new NullPointerException("Template must not be null!");
        if (placeholders == null || placeholders.length == 0)
            messages.put(service, template);
        else
            messages.put(service, String.format(template, placeholders));
    }

    public void setOnShareListener(OnShareListener listener) {
        onShareListener = listener;
    }

    /**
     * The intent targets the tapped activity's package and class. Package names containing
     * "facebook" go to FacebookShareActivity, those containing "twit" get the Twitter text and all
     * others get the general text, each falling back to a Config.Social default when no message
     * was set.
     */
    protected void startShare(ResolveInfo launchable) {
        final ActivityInfo activity = launchable.activityInfo;
        final ComponentName name = new ComponentName(
                activity.applicationInfo.packageName, activity.name);
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        // Facebook is shared through its own activity, so the listener is skipped
        boolean defaultMessage = false;
        if (activity.applicationInfo.packageName.contains("facebook")) {
            defaultMessage = true;
            String text = "I Just Measured my Heart Rate";
            String link = Config.Social.DEFAULT_FACEBOOK;
            String shareName = "Instant Heart Rate";
            // The Facebook message must be JSON text with keys description, link and name. A
            // failure is logged, and any value not yet read keeps its default: if only "link" is
            // missing, text comes from the JSON while link and shareName stay default.
            try {
                Log.e(messages.get(SERVICE_FACEBOOK));
                JSONObject jsonFacebookMessage = new JSONObject(messages.get(SERVICE_FACEBOOK));
                text = jsonFacebookMessage.getString("description");
                link = jsonFacebookMessage.getString("link");
                shareName = jsonFacebookMessage.getString("name");
            } catch (Exception e) {
                Log.e("Something went wrong while parsing JSON - some of the values might be set to default!");
                e.printStackTrace();
            }

            Intent facebookShareIntent = new Intent(act, FacebookShareActivity.class);
            Bundle fbData = new Bundle();
            fbData.putString(FacebookShareActivity.EXTRA_MESSAGE, text);
            fbData.putString(FacebookShareActivity.EXTRA_LINK, link);
            fbData.putString(FacebookShareActivity.EXTRA_NAME, shareName);
            facebookShareIntent.putExtras(fbData);
            act.startActivityForResult(facebookShareIntent, 1);
        } else if (activity.applicationInfo.packageName.contains("twit")) {
            String text;
            // containsKey, not a null check, picks the fallback, so a message explicitly set to
            // null is put as a null extra.
            if (!messages.containsKey(SERVICE_TWITTER)) {
                text = Config.Social.DEFAULT_TWITTER;
            } else {
                text = messages.get(SERVICE_TWITTER);
            }
            i.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            String text;
            if (!messages.containsKey(SERVICE_GENERAL)) {
                text = Config.Social.DEFAULT_GENERAL;
            } else {
                text = messages.get(SERVICE_GENERAL);
            }
            i.putExtra(Intent.EXTRA_TEXT, text);
        }
        i.setComponent(name);
        // Non-Facebook shares are not started here. The listener, which must be set by then,
        // receives the intent plus the package and class names.
        if (!defaultMessage)
            onShareListener.onItemShare(i,
                    activity.applicationInfo.packageName,
                    activity.name);
    }

    /**
     * Holds the very list passed in, not a copy, in the order init left it.
     */
    private static class AppAdapter extends BaseAdapter {

        private PackageManager pm = null;
        List<ResolveInfo> apps = null;
        Context context;

        AppAdapter(Context context, PackageManager pm, List<ResolveInfo> apps) {
            this.pm = pm;
            this.apps = apps;
            this.context = context;
        }

        private ShareListItem newView(ViewGroup parent) {
            return (new ShareListItem(context));
        }

        @Override
        public int getCount() {

            return (apps.size());

        }

        @Override
        public ResolveInfo getItem(int position) {
            return (apps.get(position));
        }

        @Override
        public long getItemId(int position) {
            return (position);
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {

            // Only ShareListItem rows are ever created here, so a recycled convertView casts
            // safely; a new row is built when none is offered.
            ShareListItem shareView = (ShareListItem) convertView;

            if (shareView == null) {
                shareView = newView(parent);
            }

            // Icon and label are reloaded from the package manager on every bind, for new and
            // recycled rows alike.
            shareView.icon.setImageDrawable((getItem(position).loadIcon(pm)));
            shareView.title
                    .setText(getItem(position).loadLabel(pm));

            return shareView;
        }

        /**
         * A horizontal row: a 44dp square icon, then a 16dip label centred vertically, with 5dp
         * padding on every side.
         */
        private static class ShareListItem extends LinearLayout {

            public ImageView icon;
            public TextView title;

            public ShareListItem(Context context) {
                super(context);

                icon = new ImageView(context);
                icon.setLayoutParams(new LayoutParams(Utils.getInstance(this.getContext()).dp2px(44), Utils.getInstance(this.getContext()).dp2px(44)));

                title = new TextView(context);
                title.setGravity(Gravity.CENTER_VERTICAL
                        | Gravity.LEFT);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                params.gravity = Gravity.CENTER_VERTICAL;
                title.setLayoutParams(params);

                addView(icon);
                addView(title);
                setOrientation(HORIZONTAL);

                final int padding = Utils.getInstance(this.getContext()).dp2px(5);

                this.setPadding(padding, padding, padding, padding);
                // AbsListView layout params are needed because the row sits inside a ListView; the
                // row fills the width and wraps its height.
                setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Receives each non-Facebook share, with its type, text and explicit component already set on
     * the intent.
     */
    public interface OnShareListener {
        public void onItemShare(Intent intent, String packageName, String activityName);
    }
}
