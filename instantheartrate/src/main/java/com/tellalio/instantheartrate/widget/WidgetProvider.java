/*
 * Makes every home-screen widget in an update tappable: a view built from the widget layout starts
 * WidgetActivity with the ids of all the widgets in that update, so the activity can write its
 * reading back into them.
 */
package com.tellalio.instantheartrate.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tellalio.instantheartrate.R;

/**
 * The home-screen widget: a tap starts WidgetActivity, which measures and writes the reading into
 * the widgets.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent measure = new Intent(context, WidgetActivity.class);
        measure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with the newest id list.
        PendingIntent tap = PendingIntent.getActivity(context, 0, measure,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setOnClickPendingIntent(R.id.widget_text, tap);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
