/*
 * Builds and shows a dialog that summarizes one workout log. show inflates the workout layout into
 * the view field. updateWorkoutSummary then fills in the start time, duration, average speed and
 * distance. updateHRSummary fills in four bands, each shown as a bar, a percentage and a duration.
 * Both update methods find their widgets through view, so they rely on show having set it first,
 * and unitForDistance, set by the caller, picks kilometre or mile text.
 */
package RenneTra.HRnavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class WorkoutSummary {

    private View view;
    private Context context;
    /**
     * Values other than 0 or 1 leave the speed and distance labels with their layout text.
     */
    public int unitForDistance;

    WorkoutSummary(Context c)
    {
        view = null;
        context = c;
        unitForDistance = 0;    // 0:km, 1:mile
    }

    /**
     * Formats a count of seconds as hh:mm'ss" by reading it as a UTC time. For example, 3725 gives
     * "01:02'05\"". Hours come from Calendar.HOUR_OF_DAY, so that field runs 0–23.
     */
    private String hhmmss(int sec)
    {
        Calendar utc = new GregorianCalendar(new SimpleTimeZone(0 ,"UTC"));
        // Multiplying by 1000L keeps the product in long, so a large count such as 3,000,000
        // seconds does not overflow int.
        utc.setTimeInMillis(sec * 1000L);
        return String.format("%02d:%02d'%02d\"",utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
    }

    /**
     * Adds the counters of the three entries in summary123 and shows each band's share of the
     * combined total as a bar, a percentage and a duration.
     */
    private void updateHRSummary(WorkoutLog workoutLog)
    {
        String msg;
        double total = 0;
        double above_MAX_UPPER = 0;
        double above_LOWER = 0;
        double above_REST = 0;
        double g;

        // belowRest is never read here; the last band is derived from whatever the other three
        // bands leave of total.
        for (int i = 0 ; i <3 ; i++) {
            total += workoutLog.summary123[i].total;
            above_MAX_UPPER += workoutLog.summary123[i].aboveMax + workoutLog.summary123[i].aboveUpper;
            above_LOWER += workoutLog.summary123[i].aboveLower;
            above_REST += workoutLog.summary123[i].aboveRest;
         }
        // A zero total would make every ratio divide by zero, so that case shows empty bars
        // instead.
        if (total > 0) {
            double ratio_MAX_UPPER = above_MAX_UPPER/total;
            double ratio_LOWER = above_LOWER/total;
            double ratio_REST = above_REST/total;
            // For example, a total of 1000 with bands of 200, 300 and 100 gives ratios of 0.2, 0.3
            // and 0.1, leaving 0.4 here.
            double ratio_BELOW_REST = 1 - ratio_MAX_UPPER - ratio_LOWER - ratio_REST;

            {
                TextView graph = (TextView) view.findViewById(R.id.textView13);
                // The bar scales to 550 at 100%, and adding 0.5 before the int cast rounds to the
                // nearest whole width: a ratio of 0.123 gives 67.65 + 0.5 = 68.15, so 68. Setting
                // the min and max width to the same value fixes the bar at that width.
                g = 550 * ratio_MAX_UPPER + 0.5;
                graph.setMinWidth((int)g);
                graph.setMaxWidth((int)g);
                msg = String.format("%.1f%%", ratio_MAX_UPPER * 100);
                graph.setText(msg);
                ((TextView)view.findViewById(R.id.TextView06)).setText(msg);
                graph = ((TextView) view.findViewById(R.id.TextView05));
                // The band's counter is passed to hhmmss as a count of seconds.
                graph.setText(hhmmss((int)above_MAX_UPPER));
            }
            {
                TextView graph = (TextView) view.findViewById(R.id.textView14);
                g = 550 * ratio_LOWER + 0.5;
                graph.setMinWidth((int)g);
                graph.setMaxWidth((int)g);
                msg = String.format("%.1f%%", ratio_LOWER * 100);
                graph.setText(msg);
                graph = ((TextView) view.findViewById(R.id.TextView10));
                graph.setText(msg);
                graph = ((TextView) view.findViewById(R.id.TextView07));
                graph.setText(hhmmss((int)above_LOWER));
            }
            {
                TextView graph = (TextView) view.findViewById(R.id.textView15);
                g = 550 * ratio_REST + 0.5;
                graph.setMinWidth((int)g);
                graph.setMaxWidth((int)g);
                msg = String.format("%.1f%%", ratio_REST * 100);
                graph.setText(msg);
                graph = ((TextView) view.findViewById(R.id.TextView08));
                graph.setText(msg);
                graph = ((TextView) view.findViewById(R.id.TextView14));
                graph.setText(hhmmss((int)above_REST));
            }
            {
                TextView graph = (TextView) view.findViewById(R.id.textView16);
                g = 550 * ratio_BELOW_REST + 0.5;
                graph.setMinWidth((int)g);
                graph.setMaxWidth((int)g);
                msg = String.format("%.1f%%", ratio_BELOW_REST * 100);
                graph.setText(msg);
                graph = ((TextView) view.findViewById(R.id.TextView15));
                graph.setText(msg);
                graph = ((TextView) view.findViewById(R.id.TextView09));
                // The last band's duration is the remainder of total after the other three bands,
                // matching how its ratio was found.
                graph.setText(hhmmss((int)(total - above_MAX_UPPER - above_LOWER - above_REST)));
            }
        } else {
            {
                TextView graph = (TextView) view.findViewById(R.id.textView13);
                graph.setMinWidth(0);
                graph.setMaxWidth(0);
                graph.setText("");
                graph = ((TextView) view.findViewById(R.id.TextView06));
                graph.setText("");
                graph = ((TextView) view.findViewById(R.id.TextView05));
                graph.setText("00:00'00\"");
            }
            {
                TextView graph = (TextView) view.findViewById(R.id.textView14);
                graph.setMinWidth(0);
                graph.setMaxWidth(0);
                graph.setText("");
                graph = ((TextView) view.findViewById(R.id.TextView10));
                graph.setText("");
                graph = ((TextView) view.findViewById(R.id.TextView07));
                graph.setText("00:00'00\"");
            }
            {
                TextView graph = (TextView) view.findViewById(R.id.textView15);
                graph.setMinWidth(0);
                graph.setMaxWidth(0);
                graph.setText("");
                graph = ((TextView) view.findViewById(R.id.TextView08));
                graph.setText("");
                graph = ((TextView) view.findViewById(R.id.TextView14));
                graph.setText("00:00'00\"");
            }
            {
                TextView graph = (TextView) view.findViewById(R.id.textView16);
                graph.setMinWidth(550);
                graph.setMaxWidth(550);
                graph.setText("N/A%");
                graph = ((TextView) view.findViewById(R.id.TextView15));
                graph.setText("");
                graph = ((TextView) view.findViewById(R.id.TextView09));
                graph.setText("00:00'00\"");
            }
        }
    }

    private void updateWorkoutSummary(WorkoutLog workoutLog)
    {
        String msg;
        TextView v;

        v = (TextView)view.findViewById(R.id.textView3);
        // The +1900 and +1 offsets turn a year counted from 1900 and a month counted from 0, as
        // java.util.Date-style getters return them, into calendar values.
        msg = String.format("%04d/%02d/%02d %02d:%02d:%02d",
                workoutLog.startTime.getYear() + 1900,
                workoutLog.startTime.getMonth() + 1,
                workoutLog.startTime.getDate(),
                workoutLog.startTime.getHours(),
                workoutLog.startTime.getMinutes(),
                workoutLog.startTime.getSeconds());
        v.setText(msg);

        v = (TextView)view.findViewById(R.id.textView5);
        // Duration is the sample count times the interval, computed as an int and read as seconds
        // by hhmmss.
        v.setText(hhmmss(workoutLog.numSamples*workoutLog.interval));

        v = (TextView)view.findViewById(R.id.textView7);
        switch(unitForDistance) {
            case 0:
                msg = String.format("%.1f%s", workoutLog.vAve, context.getString(R.string.name_unit_kph));
                v.setText(msg);
                break;
            case 1:
                // Miles are found by dividing the stored kilometre-based value by 1.6, and the
                // same factor converts distance below.
                msg = String.format("%.1f%s", workoutLog.vAve / 1.6, context.getString(R.string.name_unit_mph));
                v.setText(msg);
                break;
            default:
                break;
        }

        v = (TextView)view.findViewById(R.id.textView9);
        switch(unitForDistance) {
            case 0:
                msg = String.format("%.3f%s", workoutLog.distance, context.getString(R.string.name_unit_km));
                v.setText(msg);
                break;
            case 1:
                msg = String.format("%.3f%s", workoutLog.distance / 1.6, context.getString(R.string.name_unit_mile));
                v.setText(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a fresh layout on every call, so each dialog gets its own widgets. view must be
     * assigned before the two update calls, which find their TextViews through it.
     */
    public void show(WorkoutLog workoutLog)
    {
        view = LayoutInflater.from(context).inflate(R.layout.workout, null);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setView(view);

        updateWorkoutSummary(workoutLog);
        updateHRSummary(workoutLog);

        // The widgets are filled before the dialog is shown, so it appears already populated.
        dlg.show();
    }

}
