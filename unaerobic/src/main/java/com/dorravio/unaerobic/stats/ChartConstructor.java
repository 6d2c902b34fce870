/*
 * Builds two charts for one stored session, chosen by its list position. showBarPlot stacks each
 * breathing cycle's breathe, hold and contraction values, and showPlotHeart plots breathing,
 * holding, contractions and pulse against offset from the session start. Both read the StatsDAO
 * timeline cursor row by row, close it, and reshape the values into the chart object's arrays.
 * They then set Utils.saveChartFile from the table name, chart type and session comment, and start
 * the activity from the chart's execute intent.
 */
package com.dorravio.unaerobic.stats;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import com.dorravio.unaerobic.Const;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.charts.CombinedChart;
import com.dorravio.unaerobic.charts.SalesStackedBarChart;
import com.dorravio.unaerobic.utils.Utils;

import java.util.ArrayList;

public class ChartConstructor implements Const {

    /**
     * Upper bound on pulse points shown; longer series are thinned by a whole-number step in
     * showPlotHeart.
     */
    public static final int MAX_SHOW_SIZE = 200;
    public static final int BAR_HEIGHT = 30;
    private Context context;
    private StatsDAO dao;

    public ChartConstructor(Context context, StatsDAO dao) {
        this.context = context;
        this.dao = dao;
    }

    /**
     * Joins table, type and comment with underscores: table holds, type cycles and comment morning
     * give holds_cycles_morning.
     */
    private String getSaveChartFile(Session session, String type){
        return dao.getTableName()+"_"+type+"_"+session.comment;
    }

    public void showBarPlot(int keyPosition) throws SQLiteException {
        SalesStackedBarChart plot = new SalesStackedBarChart();

        long itemId = dao.getItemId(keyPosition);
        Cursor sessionTimeLine = dao.getSessionTimeLine(itemId);
        // One inner list per breathing cycle. A BREATHE row opens it with its param1 negated, so
        // breathing plots below zero, and HOLD and CONTRACTION rows append their param1 to the
        // newest cycle.
        ArrayList<ArrayList<Double>> cycles = new ArrayList<ArrayList<Double>>();
        // Counts cycles; only BREATHE increments it and adds a cycle, so it equals cycles.size().
        int seriaSize = 0;

        while (sessionTimeLine.moveToNext()) {
            int eventType = sessionTimeLine.getInt(sessionTimeLine.getColumnIndex("event_type"));
            int eventTime;

            switch (eventType) {
                case StatsDAO.HOLD:
                    eventTime = sessionTimeLine.getInt(sessionTimeLine.getColumnIndex("param1")) ;
                    // A hold before the first breathe fails on index -1 and is dropped, yet it
                    // still raises yMax.
                    try {
                        cycles.get(cycles.size() - 1).add((double) eventTime); //last series add time
                    }catch (IndexOutOfBoundsException e){
                        //ignored when a hold comes before any breathing
                    }
                    if (eventTime > plot.yMax) {
                        plot.yMax = eventTime;
                    }
                    break;
                case StatsDAO.BREATHE:
                    eventTime = - sessionTimeLine.getInt(sessionTimeLine.getColumnIndex("param1")); //minus breathe
                    cycles.add(new ArrayList<Double>());//a new series
                    cycles.get(cycles.size() - 1).add((double) eventTime);
                    seriaSize++;
                    if (eventTime < plot.yMin){
                        plot.yMin = eventTime;
                    }
                    break;
                case StatsDAO.CONTRACTION:
                    eventTime = sessionTimeLine.getInt(sessionTimeLine.getColumnIndex("param1"));
                    try {
                        // Same handling as for holds: a contraction with no open cycle is dropped
                        // but still counts toward yMax.
                        cycles.get(cycles.size() - 1).add((double) eventTime); //last series add time
                    }catch (IndexOutOfBoundsException e){
                        //ignored when a contraction comes before any breathing
                    }
                    if (eventTime > plot.yMax) {
                        plot.yMax = eventTime;
                    }
                    break;

            }

        }
        sessionTimeLine.close();

        //converting collected data into required format
        int maxSeriaSize = 0;
        for (ArrayList<Double> list : cycles) {
            int size = list.size();
            if (size > maxSeriaSize) maxSeriaSize = size;
        }

        // Transposes cycles, so row i holds the i-th value of every cycle, padded with 0. E.g.
        // BREATHE 60, HOLD 90, BREATHE 45, CONTRACTION 30, HOLD 70 give cycles [-60,90] and
        // [-45,30,70], and so rows [-60,-45], [90,30], [0,70].
        for (int i = 0; i < maxSeriaSize; i++) {
            double[] seria = new double[seriaSize];
            int k = 0;
            for (ArrayList<Double> list : cycles) {
                if (i < list.size()) {
                    seria[k] = list.get(i);
                } else {
                    seria[k] = 0; //0 means nothing, just spacer
                }
                k++;
            }
            plot.values.add(seria);
        }

        // One colour and title per row; rows 0 and 1 get fixed values, and any later rows are
        // filled by the loop below.
        plot.colors = new int [maxSeriaSize];
        if (plot.colors.length>0)
            plot.colors[0]=0xFFE31213;  //breathing
        if (plot.colors.length>1)
            plot.colors[1]=0xFF2244FF; //hold
        plot.titles = new String[maxSeriaSize];
        if (plot.titles.length>0)
            plot.titles[0] = "Breathe";
        if (plot.titles.length>1)
            plot.titles[1] = "Normal hold";
        // Past index 1 the colour shifts from blue toward red: k=2 gives rgb(150,0,150) and k=3
        // gives rgb(210,0,100); from k=4 red stays at 255. Titles read "after 1 contraction",
        // then "after 2 c/a".
        for (int k=2; k< maxSeriaSize; k++){
            plot.colors[k]= Color.rgb(Math.min(255, 30+60 * k),0,Math.max(0, 250-50*k));
            plot.titles[k] = "after "+(k-1)+(k==2?" contraction": " c/a");
        }

        // Half a slot past the last cycle, with a floor of 8: 2 cycles give 2.5, which is raised
        // to 8.
        plot.xMax = cycles.size()+0.5;
        if (plot.xMax<8){  //fix small data amounts
            plot.xMax =8;}

        Utils.saveChartFile = getSaveChartFile(dao.getItem(keyPosition), "cycles");
        context.startActivity(plot.execute(context));
    }

    /**
     * Plot graph depending on time from session start
     */
    public void showPlotHeart(int keyPosition) throws SQLiteException {
        CombinedChart combinedChart = new CombinedChart(context);
        long itemId = dao.getItemId(keyPosition);
        long sessionStartTime = dao.getItem(keyPosition).start;

        Cursor sessionTimeLine = dao.getSessionTimeLine(itemId);

        ArrayList<Double> heartBeats = new ArrayList<Double>();
        ArrayList<Integer> hbTimes = new ArrayList<>();
        ArrayList<Boolean> hbStates = new ArrayList<>(); //contains true value, if it's time during hold
        // Offsets of the latest BREATHE and HOLD rows. Each phase series is filled from the other
        // phase's last offset, so a BREATHE row closes a breathing span and a HOLD row closes a
        // hold.
        int lastBreathing = 0;
        int lastHolding = 0;
        int lastPulse = 0;

        while (sessionTimeLine.moveToNext()) {
            // event_time minus the session start, divided by 1000 and truncated to int.
            int eventTime = (int) (sessionTimeLine.getLong(sessionTimeLine.getColumnIndex("event_time"))
                    - sessionStartTime)/1000;
            int eventType = sessionTimeLine.getInt(sessionTimeLine.getColumnIndex("event_type"));
            int pulseRate;

            switch (eventType) {
                case StatsDAO.BREATHE:
                    //add breathing time plot for graph
                    int i = 0;
                    // Fills the span since the last hold with a point every 4 units at height 30,
                    // shifted by 2. E.g. lastHolding 20 and eventTime 33 give diff 3 and points at
                    // 22, 26, 30 and 34.
                    int diff = (eventTime- lastHolding)/4;
                    while (i<= diff) {
                        combinedChart.breathSeries.add((lastHolding +(i*4))+2, 30);
                        Log.d("added breathseries", "" + (lastHolding + (i * 10)));
                        i++;
                    }
                    lastBreathing = eventTime;
                    break;
                case StatsDAO.HOLD:
                    //add holding time plot for graph
                    int j = 0;
                    // Same fill for the hold span, measured from the last breathe.
                    int diff2 = (eventTime- lastBreathing)/4;
                    while (j<=diff2) {
                        combinedChart.holdSeries.add((lastBreathing+(j*4))+2, 30);
                        j++;
                    }
                    lastHolding = eventTime;
                    break;
                case StatsDAO.CONTRACTION:
                    //add contraction time plot for graph
                    combinedChart.contrSeries.add(eventTime, 30);
                    break;
                case StatsDAO.PULSE:
                    //add heartbeat time plot for graph
                    pulseRate=sessionTimeLine.getInt(sessionTimeLine.getColumnIndex("param1"));
                    // Keeps a pulse only if it comes at least 8 units after the last kept one,
                    // though yMax still takes every reading. The state is true when the latest
                    // BREATHE is later than the latest HOLD, meaning a hold is under way.
                    if (eventTime>=(lastPulse+8)) {
                        heartBeats.add((double) pulseRate);
                        hbTimes.add(eventTime);
                        hbStates.add(lastBreathing > lastHolding ? true : false);
                        lastPulse = eventTime;
                    }
                    Log.d("added pulse ", pulseRate+" on "+eventTime);
                    if (pulseRate>combinedChart.yMax)
                        combinedChart.yMax=pulseRate;
            }

            // Overwritten on every row, so it ends as the last row's offset.
            combinedChart.xMax = eventTime;
        }
        sessionTimeLine.close();
        int size = heartBeats.size();

        int step = 1;
        int resultSize = size;
        // Thins long series to at most 200 points: 450 readings give step 3 and 150 points
        // (indices 0 to 447), and 201 give step 2 and 100 points.
        if (size> MAX_SHOW_SIZE){
            step = (size/MAX_SHOW_SIZE)+1;
            resultSize = size/step;
        }

        double[] result = new double[resultSize];
        double[] resultTimes = new double[resultSize];
        // Header plus one line per kept point, e.g. 12.0,75.0,+ where + marks a hold.
        String[] csv = new String[1+resultSize];
        csv[0]="Time,Heart Rate,Holding";

        for (int i=0; i<resultSize; i++){
            //get element downscaled according to size
            result[i] = heartBeats.get(i * step);
            resultTimes[i] = hbTimes.get(i*step);
            csv[i+1] = resultTimes[i]+","+result[i]+","+(hbStates.get(i * step)?"+":"-");
        }

        // With no pulse readings a single zero point is added, so the chart still has a series.
        if (size>0) {
            combinedChart.x.add(resultTimes);
            combinedChart.values.add(result);
        } else {
            combinedChart.x.add(new double[]{0});
            combinedChart.values.add(new double[]{0});
        }

        Toast.makeText(context, context.getString(R.string.pull_up), Toast.LENGTH_SHORT).show();

        Utils.saveChartFile = getSaveChartFile(dao.getItem(keyPosition), "heart");
        Intent intent = combinedChart.execute(context);
        // The CSV lines go with the chart intent under csv_bundle.
        intent.putExtra("csv_bundle", csv);
        context.startActivity(intent);
    }
}
