/*
 * onCreate loads the named table from the app's table storage, hands it to Alarm, fills the list
 * and registers on the event bus. showCycles rebuilds the adapter's rows and firstCycles together,
 * and item taps and timer ticks both go through firstCycles to map between rows and cycle indexes.
 * A run packs every cycle into a Bundle and starts a clock service and a clock screen, picked from
 * the device fields that onDeviceChosen sets. TicEvent and TimerStoppedEvent then move or clear
 * the adapter's marked row, and onPause writes the table back.
 */
package com.dorravio.unaerobic.tables.cycles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.Table;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.DeviceChosenEvent;
import com.dorravio.unaerobic.events.timer.TicEvent;
import com.dorravio.unaerobic.events.timer.TimerStoppedEvent;
import com.dorravio.unaerobic.stats.SessionChooserActivity;
import com.dorravio.unaerobic.tables.clocks.ClockActivity;
import com.dorravio.unaerobic.tables.clocks.ClockService;
import com.dorravio.unaerobic.tables.clocks.DeviceType;
import com.dorravio.unaerobic.tables.clocks.TellalioClockActivity;
import com.dorravio.unaerobic.tables.clocks.ant_plus.AntPlusActivity;
import com.dorravio.unaerobic.tables.clocks.bt4.BT4ClockActivity;
import com.dorravio.unaerobic.tables.clocks.bt4.BT4ClockService;
import com.dorravio.unaerobic.tables.clocks.bt4.MiBandClockService;
import com.dorravio.unaerobic.tables.signals.Alarm;
import com.dorravio.unaerobic.tables.signals.AlarmController;
import com.squareup.otto.Subscribe;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

/**
 * A table's screen ("table_name"): its cycles, grouped where they repeat, with the one running
 * marked. A tap on a row runs the table from that row, with the pulse source that the heart switch
 * chose; the buttons add a cycle, open the signals and the table's sessions.
 */
public class CyclesActivity extends Activity {

    ListView _listView;
    SwitchButton _heartIcon;

    private String tableName;
    private Table table;
    private final CyclesArrayAdapter adapter = new CyclesArrayAdapter();
    /**
     * Maps each row position to the index of that row's first cycle. It is rebuilt with the
     * adapter's rows, so item taps and ticks can map between rows and cycles.
     */
    private final ArrayList<Integer> firstCycles = new ArrayList<>();
    private DeviceType deviceType = DeviceType.NONE;
    /**
     * The address and name come from the last DeviceChosenEvent and may be null, as after choosing
     * the camera; the name only matters for BT4.
     */
    private String deviceAddress;
    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cycles);
        ButterKnife.bind(this);
        tableName = getIntent().getStringExtra("table_name");
        setTitle(tableName);
        table = ((App) getApplicationContext()).tableStorage.getTable(tableName);
        Alarm.INST.setTable(table);
        _listView.setAdapter(adapter);
        showCycles();
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The run starts at the row's first cycle, e.g. row 1 of starts [0, 2, 3] begins
                // at cycle 2.
                startRun(firstCycles.get(position));
            }
        });
        _heartIcon.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning it on opens the chooser, whose pick returns through onDeviceChosen;
                // turning it off drops the source, so the next run uses the plain clock.
                if (isChecked)
                    new DeviceTypeDialog(CyclesActivity.this).show();
                else
                    deviceType = DeviceType.NONE;
            }
        });
        findViewById(R.id.stats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CyclesActivity.this, SessionChooserActivity.class).putExtra("table_name", tableName));
            }
        });
        // Paired with the unregister in onDestroy; without that, the bus would keep calling this
        // activity after it is gone.
        BusProvider.INST.getBus().register(this);
    }

    /** Groups equal cycles that follow each other into one row. */
    private void showCycles() {
        ArrayList<MultiCycle> rows = new ArrayList<>();
        firstCycles.clear();
        ArrayList<Cycle> cycles = table.getCycles();
        for (int i = 0; i < cycles.size(); i++) {
            // A new row opens at the first cycle and wherever a cycle is not equal to the one
            // before: A, A, B, C, C gives rows [A, A], [B], [C, C] and firstCycles [0, 2, 3]. An
            // empty table gives no rows.
            if (i == 0 || !cycles.get(i).equals(cycles.get(i - 1))) {
                rows.add(new MultiCycle(new ArrayList<Cycle>()));
                firstCycles.add(i);
            }
            rows.get(rows.size() - 1).cycles.add(cycles.get(i));
        }
        adapter.setMultiCycles(rows);
        adapter.notifyDataSetChanged();
    }

    private void startRun(int number) {
        ArrayList<Cycle> cycles = table.getCycles();
        Bundle bundle = new Bundle();
        // Two cycles (60, 90) and (60, 120) give tablesize 2, breathe0 60, hold0 90, breathe1 60
        // and hold1 120.
        bundle.putInt("tablesize", cycles.size());
        for (int i = 0; i < cycles.size(); i++) {
            bundle.putInt("breathe" + i, cycles.get(i).breathe);
            bundle.putInt("hold" + i, cycles.get(i).hold);
        }
        // NONE, ZEPHYR and POLAR keep these defaults: the plain clock screen and ClockService.
        Class<?> service = ClockService.class;
        Class<?> clock = ClockActivity.class;
        if (deviceType == DeviceType.CAMERA) {
            clock = TellalioClockActivity.class;
        } else if (deviceType == DeviceType.ANT_PLUS) {
            clock = AntPlusActivity.class;
        } else if (deviceType == DeviceType.BT4) {
            clock = BT4ClockActivity.class;
            // A Mi Band names itself "MI Band …" or "Mi Smart Band …" and needs its own pairing.
            service = deviceName != null && deviceName.matches("(?i)mi\\b.*") ? MiBandClockService.class : BT4ClockService.class;
        }
        // The service and the screen each get a copy of this intent with their own target class,
        // so both see the same extras.
        Intent run = new Intent().putExtra("table_name", tableName).putExtra("cycles", bundle)
                .putExtra("number", number).putExtra("address", deviceAddress);
        startService(new Intent(run).setClass(this, service));
        startActivity(new Intent(run).setClass(this, clock));
    }

    public void showAddDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.add_cycle);
        dialog.setContentView(R.layout.add_cycle_dialog);
        dialog.findViewById(R.id.add_cycle_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int breathe = seconds(dialog, R.id.breathe_edit);
                int hold = seconds(dialog, R.id.hold_edit);
                // A blank, non-numeric or non-positive field adds nothing, but the dialog closes
                // anyway.
                if (breathe > 0 && hold > 0) {
                    table.getCycles().add(new Cycle(breathe, hold));
                    ((App) getApplicationContext()).tableStorage.setTable(tableName, table);
                    showCycles();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static int seconds(Dialog dialog, int id) {
        try {
            return Integer.parseInt(((EditText) dialog.findViewById(id)).getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void showSignalDialog() {
        new AlarmController(this).showSignalsDialog();
    }

    @Subscribe
    public void onDeviceChosen(DeviceChosenEvent event) {
        deviceType = event.getDeviceType();
        deviceAddress = event.getAddress();
        deviceName = event.getName();
        // Keeps the switch in step with the pick, turning it off when NONE arrives from a
        // cancelled chooser.
        _heartIcon.setChecked(deviceType != DeviceType.NONE);
    }

    @Subscribe
    public void onTic(TicEvent event) {
        if (tableName.equals(event.getName())) {
            // Marks the last row whose first cycle is at or before the ticking one. With starts
            // [0, 2, 3], cycle 2 breaks at row 2 (3 > 2) and marks row 1; cycle 4 finds no larger
            // start and keeps the last row.
            adapter.setCurrentCycle(firstCycles.size() - 1);
            for (int row = 1; row < firstCycles.size(); row++)
                if (firstCycles.get(row) > event.getCycle()) {
                    adapter.setCurrentCycle(row - 1);
                    break;
                }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onTimerStopped(TimerStoppedEvent event) {
        // -1 marks no row; any stopped timer clears the mark, whatever its table.
        adapter.setCurrentCycle(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The signals dialog changes the table's voices.
        ((App) getApplicationContext()).tableStorage.setTable(tableName, table);
    }

    @Override
    protected void onDestroy() {
        BusProvider.INST.getBus().unregister(this);
        super.onDestroy();
    }
}
