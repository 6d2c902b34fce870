package com.dorravio.unaerobic.charts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * A chart that ChartActivity draws: execute gives the Intent that shows it.
 */
public abstract class Chart implements Serializable {

    public Intent execute(Context context) {
        return new Intent(context, ChartActivity.class).putExtra("chart", this);
    }

    /** Draws the chart over the whole canvas. */
    abstract void draw(Canvas canvas, Paint paint);

    /** The titles in their colours, one line each, from the top left. */
    static void drawLegend(Canvas canvas, Paint paint, String[] titles, int[] colors) {
        for (int i = 0; i < titles.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawText(titles[i], paint.getTextSize(), paint.getTextSize() * (i + 1.5f), paint);
        }
    }
}
