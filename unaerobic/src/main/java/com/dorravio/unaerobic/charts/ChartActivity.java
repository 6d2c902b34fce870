/*
 * Displays a serialized Chart from the launching Intent on a full-screen black view, and rebuilds
 * a Paint with dp-scaled text size and stroke width on every draw. An upward pull is tracked
 * across the down and up touch events and triggers save. Save renders the same view into a bitmap
 * and writes a PNG, plus any CSV lines, to paths from Utils.getFileExportTo. It reports the
 * picture's folder, or the IOException message, in a toast.
 */
package com.dorravio.unaerobic.charts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Shows the chart of the extra "chart", titled with Utils.saveChartFile. Pulling up saves it as a
 * picture, and the "csv_bundle" lines, when given, as a CSV file, both under that name.
 */
public class ChartActivity extends Activity {

    /**
     * Read from the Intent in onCreate; onDraw uses it without a check, so the activity needs the
     * "chart" extra, which Chart.execute sets.
     */
    private Chart chart;
    private View view;
    /**
     * Y of the last ACTION_DOWN, kept until ACTION_UP so the pull length can be measured.
     */
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chart = (Chart) getIntent().getSerializableExtra("chart");
        setTitle(Utils.saveChartFile);
        // A new Paint on each draw means colours set by one frame's chart drawing never carry into
        // the next.
        view = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(Utils.dpToPix(14));
                paint.setStrokeWidth(Utils.dpToPix(2));
                chart.draw(canvas, paint);
            }
        };
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            downY = event.getY();
        else if (event.getAction() == MotionEvent.ACTION_UP && downY - event.getY() > view.getHeight() / 4)
            save();
        return true;
    }

    private void save() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // view.draw paints the black background and then onDraw, so the PNG matches what is on
            // screen.
            view.draw(new Canvas(bitmap));
            File picture = Utils.getFileExportTo(".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String[] csv = getIntent().getStringArrayExtra("csv_bundle");
            // The PNG is already written here, so a failure writing the CSV leaves the picture but
            // shows the error toast instead.
            if (csv != null)
                try (PrintWriter out = new PrintWriter(Utils.getFileExportTo(".csv"))) {
                    for (String line : csv)
                        out.println(line);
                }
            Toast.makeText(this, getString(R.string.chart_saved, picture.getParent()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
