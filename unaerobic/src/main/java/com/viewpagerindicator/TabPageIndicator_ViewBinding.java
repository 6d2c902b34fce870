/*
 * Butter Knife binding that copies three dimension resources, as pixel sizes, into
 * TabPageIndicator fields. The two shorter constructors only obtain a Context and delegate to the
 * Context constructor.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.kovalenych.R;

public class TabPageIndicator_ViewBinding implements Unbinder {

    @UiThread
    public TabPageIndicator_ViewBinding(TabPageIndicator target) {
        this(target, target.getContext());
    }

    @Deprecated
    @UiThread
    public TabPageIndicator_ViewBinding(TabPageIndicator target, View source) {
        this(target, source.getContext());
    }

    @UiThread
    public TabPageIndicator_ViewBinding(TabPageIndicator target, Context context) {
        Resources resources = context.getResources();
        target._tabNotificationSize = resources.getDimensionPixelSize(R.dimen.tab_notification_size);
        target._tabNotificationTextSize = resources.getDimensionPixelSize(R.dimen.tab_notification_text_size);
        target._tabTextSize = resources.getDimensionPixelSize(R.dimen.tab_text_size);
    }

    /**
     * There is nothing to release, because only resource values were copied and no views or
     * listeners were bound.
     */
    @Override
    @CallSuper
    public void unbind() {
    }
}
