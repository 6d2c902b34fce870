/*
 * Plots one session on a shared seconds axis: each Series as dots, and each pulse line as segments
 * between its points. Before draw runs, callers fill the three Series and the parallel x and
 * values lists, and set xMax and yMax.
 */
package com.dorravio.unaerobic.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A session's timeline in seconds: the pulse as a line (x and values, one pair of arrays per
 * line), and marks where the breath was taken, held, and where contractions came.
 */
public class CombinedChart extends Chart {

    public static class Series implements Serializable {
        /**
         * Each entry is {x, y}, stored in the order add was called.
         */
        final ArrayList<double[]> points = new ArrayList<>();

        public void add(double x, double y) {
            points.add(new double[] {x, y});
        }
    }

    public final Series breathSeries = new Series();
    public final Series holdSeries = new Series();
    public final Series contrSeries = new Series();
    /**
     * Parallel to values: line i joins x.get(i)[k] with values.get(i)[k], so both arrays must have
     * the same length.
     */
    public List<double[]> x = new ArrayList<>();
    public List<double[]> values = new ArrayList<>();
    public double xMax;
    /** At least above the marks, which stand at 30. */
    public double yMax = 40;

    public CombinedChart(Context context) {
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        // The Math.max keeps an xMax of 0 from dividing by zero; a width of 1080 and an xMax of
        // 540 give 2 px per second.
        float scaleX = (float) (canvas.getWidth() / Math.max(xMax, 1));
        // A height of 1000 and a yMax of 40 give 20 px per unit, so a mark at 30 sits 600 px above
        // the baseline at 950, at y 350.
        float scaleY = (float) (canvas.getHeight() * 0.8 / yMax);
        float bottom = canvas.getHeight() * 0.95f;
        Series[] marks = {breathSeries, holdSeries, contrSeries};
        int[] colors = {Color.GREEN, Color.CYAN, Color.MAGENTA, Color.RED};
        for (int s = 0; s < marks.length; s++) {
            paint.setColor(colors[s]);
            for (double[] point : marks[s].points)
                canvas.drawCircle((float) point[0] * scaleX, bottom - (float) point[1] * scaleY, 4, paint);
        }
        paint.setColor(colors[3]);
        // Segments start at i = 1 and join each point to the one before it, so a line with fewer
        // than two points draws nothing.
        for (int line = 0; line < x.size(); line++)
            for (int i = 1; i < x.get(line).length; i++)
                canvas.drawLine((float) x.get(line)[i - 1] * scaleX, bottom - (float) values.get(line)[i - 1] * scaleY,
                        (float) x.get(line)[i] * scaleX, bottom - (float) values.get(line)[i] * scaleY, paint);
        drawLegend(canvas, paint, new String[] {"Breathe", "Hold", "Contraction", "Heart rate"}, colors);
    }
}
