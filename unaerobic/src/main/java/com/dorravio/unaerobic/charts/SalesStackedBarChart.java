package com.dorravio.unaerobic.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar per cycle at x = 1, 2, …: the value of series 0 (breathing, negative) below the axis, and
 * the values of the other series (hold segments) stacked above it, each series in its colour.
 */
public class SalesStackedBarChart extends Chart {

    /** One array per series, one value per cycle. */
    public List<double[]> values = new ArrayList<>();
    public int[] colors;
    public String[] titles;
    public double xMax;
    public double yMax;
    public double yMin;

    @Override
    void draw(Canvas canvas, Paint paint) {
        int cycles = values.isEmpty() ? 0 : values.get(0).length;
        double top = yMax;
        for (int k = 0; k < cycles; k++) {
            double sum = 0;
            for (double[] series : values)
                sum += Math.max(series[k], 0);
            top = Math.max(top, sum);
        }
        double bottom = Math.min(yMin, 0);
        float scaleY = (float) (canvas.getHeight() * 0.8 / Math.max(top - bottom, 1));
        float zeroY = canvas.getHeight() * 0.15f + (float) top * scaleY;
        float barWidth = (float) (canvas.getWidth() / xMax);
        for (int k = 0; k < cycles; k++) {
            float left = (k + 0.75f) * barWidth;
            float right = (k + 1.25f) * barWidth;
            double stacked = 0;
            for (int s = 0; s < values.size(); s++) {
                double value = values.get(s)[k];
                paint.setColor(colors[s]);
                if (value < 0) {
                    canvas.drawRect(left, zeroY, right, zeroY - (float) value * scaleY, paint);
                } else {
                    canvas.drawRect(left, zeroY - (float) (stacked + value) * scaleY, right, zeroY - (float) stacked * scaleY, paint);
                    stacked += value;
                }
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawLine(0, zeroY, canvas.getWidth(), zeroY, paint);
        drawLegend(canvas, paint, titles, colors);
    }
}
