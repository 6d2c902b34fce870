/*
 * Collects one Report row per processed file and writes them all as a comma-separated report
 * inside a fixed text banner. Callers add Reports with addReport, then call write once with a
 * target path. write replaces any existing file, prints a title and the creation time, writes the
 * column header from Report.writeHeader, writes one line per Report in the order added, and closes
 * with a footer. Each Report pairs "old" and "new" measurements for one input file, and its line
 * also carries their old-minus-new differences.
 */
package com.tellalio.android.test.previewframe;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class BulkReport {

    /**
     * Rows keep their insertion order, which is the line order write produces.
     */
    private ArrayList<Report>  reports = new ArrayList<>();

    public void addReport(Report report) {
        reports.add(report);
    }

    /**
     * If deleting an existing file fails, only a message is printed and writing goes ahead. Any
     * IOException is printed and swallowed, so the caller gets no signal that the report is
     * incomplete.
     */
    public void write(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            if (!file.delete()) {
                System.out.println("ERROR 1");
            }
        }
        try {
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            bw.write("++ Optimizer Report ++");
            bw.newLine();
            bw.newLine();

            // The timestamp is raw epoch milliseconds, not a formatted date.
            bw.write("Created at: " + System.currentTimeMillis());
            bw.newLine();
            bw.write("Files Processed");
            bw.newLine();
            bw.write("+");
            bw.newLine();
            bw.newLine();

            // The header is written even when no reports were added, so an empty report still has
            // the column line between the banners.
            Report.writeHeader(bw);
            for (Report report : reports) {
                report.write(bw);
            }

            bw.newLine();
            bw.newLine();
            bw.write("+");
            bw.newLine();
            bw.newLine();

            bw.write("++ Optimizer Report End ++");
            // Closing flushes the buffered writer; without it the rows could stay in memory and
            // never reach the file.
            bw.close();

            System.out.println("Report: " + file.getAbsoluteFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one file's row; the -1 frame counts, 0 bpm values and the true optimizer flag are
     * printed as they are unless a caller assigns them.
     */
    static class Report {
        public String file;
        public ArrayList<Long[]>  hrValues;
        public long duration;
        public long lostFramesCount;
        public long startTimeSystem;

        public long framesBeforeReadingOld = -1;
        public long framesBeforeValidReadingOld = -1;
        public int firstValidBpmOld = 0;
        public int lastValidBpmOld = 0;

        public long framesBeforeReadingNew = -1;
        public long framesBeforeValidReadingNew = -1;
        public int firstValidBpmNew = 0;
        public int lastValidBpmNew = 0;

        public boolean wasOptimized = true;

        public Report(String filename) {
            this.file = filename;
            hrValues = new ArrayList<>();
            duration = 0;
            lostFramesCount = 0;
        }

        /**
         * The column order here must match the argument order in write: new comes before old, and
         * the two difference columns are old minus new.
         */
        public static void writeHeader(BufferedWriter bw) {
            try {
                bw.write("file," +
                        "start time (ms)," +
                        "duration (ms)," +
                        "lost frames," +
                        "frames before reading (new)," +
                        "frames before reading (old)," +
                        "frames before valid reading (new)," +
                        "frames before valid reading (old)," +
                        "first valid bpm (new)," +
                        "first valid bpm (old)," +
                        "last valid bpm (new)," +
                        "last valid bpm (old)," +
                        "first valid bpm(old-new)," +
                        "last valid bpm(old-new)," +
                        "optimizer status");
                bw.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the bpm widened to long together with its time as a two-element array [bpm,
         * time]; these values are not part of the written row.
         */
        public void addValue(int v, long time) {
            hrValues.add(new Long[] {(long)v, time});
        }

        public void write(BufferedWriter bw) {
            try {
                // Fifteen placeholders match the fifteen header columns. For example, with
                // firstValidBpmOld 72 and firstValidBpmNew 70 the difference column shows 2, and
                // wasOptimized false prints "inactive".
                bw.write(String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                        file,
                        startTimeSystem,
                        duration,
                        lostFramesCount,

                        framesBeforeReadingNew,
                        framesBeforeReadingOld,
                        framesBeforeValidReadingNew,
                        framesBeforeValidReadingOld,

                        firstValidBpmNew,
                        firstValidBpmOld,
                        lastValidBpmNew,
                        lastValidBpmOld,
                        firstValidBpmOld - firstValidBpmNew,
                        lastValidBpmOld - lastValidBpmNew,

                        wasOptimized ? "active" : "inactive"
                ));
                bw.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
