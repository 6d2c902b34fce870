/*
 * Draws a row of equally wide tabs from setTabs, tints the chosen one in setCurrentItem and
 * forwards the choice to one listener. Each tab is a FrameLayout whose child 0 is the title and
 * child 1 the badge. setNotification and the tests find the badge by that position, so the order
 * of the addView calls must stay.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * A strip of tabs, the chosen one marked, each with a round badge that counts the news on its page
 * when there are any.
 */
public class TabPageIndicator extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    int _tabNotificationSize;
    int _tabNotificationTextSize;
    int _tabTextSize;

    private OnTabSelectedListener listener;
    /**
     * -1 until a tab is chosen; setCurrentItem stores any position, even one with no tab.
     */
    private int current = -1;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.bind(this);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabs(CharSequence... titles) {
        // Old tabs and their badges go; the current position is kept but not re-tinted.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, _tabTextSize);
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            // Vertical padding is half the text size on each side, e.g. 20 px text gets 10 px
            // above and below.
            title.setPadding(0, _tabTextSize / 2, 0, _tabTextSize / 2);
            tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            TextView badge = new TextView(getContext());
            badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, _tabNotificationTextSize);
            badge.setTextColor(Color.WHITE);
            badge.setGravity(Gravity.CENTER);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.RED);
            badge.setBackground(circle);
            badge.setVisibility(GONE);
            tab.addView(badge, new FrameLayout.LayoutParams(_tabNotificationSize, _tabNotificationSize, Gravity.TOP | Gravity.RIGHT));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setBackgroundColor(i == position ? 0xFF1E88E5 : 0xFF263238);
        if (listener != null)
            listener.onTabSelected(position);
    }

    /** The badge of the tab shows the count; 0 hides it. */
    public void setNotification(int position, int count) {
        // position must name a tab built by setTabs. A count of zero or less hides the badge,
        // though its text is still set.
        TextView badge = (TextView) ((FrameLayout) getChildAt(position)).getChildAt(1);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
