/*
 * Shows the stored table names as a list, opens a table on tap, and lets the user create, delete,
 * export or import tables while highlighting the table whose timer is ticking. onCreateView loads
 * the names from the App's TableStorage, drops unsupported ones, builds the dialogs and wires one
 * shared click listener that branches on view id. A long press records chosenTable, which the
 * options dialog's delete and save actions then read. Timer events arrive over the Otto bus only
 * between onResume and onPause and update _curTablePos, which invalidateList passes to the
 * adapter.
 */
package com.dorravio.unaerobic.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.Const;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.Table;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.timer.ForceStopEvent;
import com.dorravio.unaerobic.events.timer.TicEvent;
import com.dorravio.unaerobic.events.timer.TimerStoppedEvent;
import com.dorravio.unaerobic.tables.TableStorage;
import com.dorravio.unaerobic.tables.TablesArrayAdapter;
import com.dorravio.unaerobic.tables.cycles.CyclesActivity;
import com.squareup.otto.Subscribe;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TablesFragment extends Fragment implements Const {

    /**
     * Set to the activity in onCreateView and used for toasts and the file chooser intent.
     */
    private Context ctx;

    ListView lv;
    /**
     * Row index of the last long-pressed table, read by the delete and save-to-file actions of the
     * options dialog.
     */
    int chosenTable;
    RelativeLayout add_button, info_button;
    /**
     * The adapter is built on this same list, so names added or removed here appear after
     * invalidateList.
     */
    ArrayList<String> innerTables = new ArrayList<>();
    TablesArrayAdapter _adapter;
    Dialog optionsDialog, newDialog, faqDialog;
    EditText edit;

    private Button del_button;
    private Button ok_button;
    private Button restoreFromFile;
    private Button saveToFile;
    private RelativeLayout stopButton;

    /**
     * Row of the table whose timer is running, or -1 when none is; handed to the adapter as its
     * current position.
     */
    private int _curTablePos = -1;

    public static TablesFragment newInstance() {
        TablesFragment fragment = new TablesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();

        // Replaces the initial empty list before the adapter below wraps it.
        innerTables = getStorage().getInternalTables();

        // Drops names containing a double quote, single quote or exclamation mark, the same
        // symbols the new-table dialog refuses; removing through the iterator avoids a concurrent
        // modification error.
        Iterator<String> iter = innerTables.iterator();
        while (iter.hasNext()) {
            String s = iter.next();
            if (s.contains("\"") || s.contains("'") || s.contains("!"))
                iter.remove();
        }

        View view = inflater.inflate(R.layout.tables, null);

        // Dialogs must exist before setButtonListeners, which looks for buttons inside them.
        initDialogs();

        stopButton = (RelativeLayout) view.findViewById(R.id.stop_button_tables);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for a stop; this fragment hides the button when a TimerStoppedEvent
                // arrives, not here.
                BusProvider.INST.getBus().post(new ForceStopEvent());
            }
        });
        lv = (ListView) view.findViewById(R.id.tables_list);
        _adapter = new TablesArrayAdapter(getActivity(), innerTables);
        lv.setAdapter(_adapter);
        invalidateList();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long arg3) {
                Intent i = new Intent(lv.getContext(), CyclesActivity.class);
                Bundle b = new Bundle();
                // CyclesActivity receives the tapped name under the key table_name.
                b.putString("table_name", innerTables.get(pos));
                i.putExtras(b);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
                Log.d("onLongClick", "zzz");
                // Remembered for the delete and save actions the options dialog triggers.
                chosenTable = pos;
                optionsDialog.show();
                return true;
            }
        });

        add_button = (RelativeLayout) view.findViewById(R.id.add_table);
        info_button = (RelativeLayout) view.findViewById(R.id.info_button);

        setButtonListeners();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so bus events reach this fragment only while it is
        // resumed.
        BusProvider.INST.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the highlight and hides the stop button before registering; a timer still running
        // makes them reappear on its next TicEvent.
        onTimerStopped(new TimerStoppedEvent());
        BusProvider.INST.getBus().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used when the restore button starts the file chooser.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<LocalFile> files = (List<LocalFile>) data
                    .getSerializableExtra(FileChooserActivity._Results);
            // Only the first chosen file is used; its name without .json becomes the table name,
            // e.g. legs.json gives legs.
            String table_name = files.get(0).getName().replace(".json", "");
            String path = files.get(0).getAbsolutePath();

            // A duplicate name is refused before the file is opened.
            if (innerTables.contains(table_name)) {
                Toast.makeText(ctx, "already exists", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            try {
                BufferedReader br = new BufferedReader(new FileReader(path));
                Table t = null;
                try {
                    // The whole table is read as JSON from the file's first line; if parsing
                    // throws, the name is not added, and the reader is closed in finally either
                    // way.
                    t = TableStorage.createFromJSON(br.readLine());

                    innerTables.add(table_name);
                    invalidateList();
                    // Without an activity the name stays only in the in-memory list.
                    if(getStorage() != null){
                        getStorage().setTable(table_name, t);
                        getStorage().saveTablesToInternal(innerTables);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onTic(TicEvent event) {
        // Finds the row named by the tick; the highlight changes only when that row differs, e.g.
        // ticks for the table at row 2 move _curTablePos from -1 to 2 once. With no matching name
        // the highlight stays as it was.
        for (String pos : innerTables) {
            if (pos.equals(event.getName())) {
                int tablePos = innerTables.indexOf(pos);
                if (tablePos != _curTablePos) {
                    _curTablePos = tablePos;
                    invalidateList();
                }
                break;
            }
        }
        // Every tick shows the stop button, which only onTimerStopped hides.
        stopButton.setVisibility(View.VISIBLE);
        invalidateList();
    }

    @Subscribe
    public void onTimerStopped(TimerStoppedEvent event) {
        // -1 tells the adapter no row is running.
        _curTablePos = -1;
        invalidateList();
        stopButton.setVisibility(View.GONE);
    }

    /**
     * Pushes the running row into the adapter and redraws; called after each change to innerTables
     * or _curTablePos.
     */
    private void invalidateList() {
        _adapter.setCurrentPosition(_curTablePos);
        _adapter.notifyDataSetChanged();
    }

    /**
     * Shared by all six buttons; whatever branch runs, including rejected input, the options
     * dialog is dismissed at the end.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {

            switch (clicked.getId()) {

                case R.id.add_table:
                    newDialog.show();
                    break;

                case R.id.info_button:
                    faqDialog.show();
                    break;

                case R.id.delete_button: // delete button
                    // get name and delete
                    String tableToDelete = innerTables.get(chosenTable);
                    getStorage().deleteTableFromInternal(tableToDelete, innerTables);
                    invalidateList();
                    break;


                case R.id.save_to_file: // save to file button
                    String toSave = innerTables.get(chosenTable);
                    // Exports the long-pressed table by name.
                    getStorage().exportToInternalFile(toSave);
                    break;

                case R.id.new_table_ok: // add button

                    // validate and save the new name
                    String newTableName = edit.getText().toString();
                    // On a duplicate or refused name the new-table dialog stays open for editing;
                    // empty names and the three symbols filtered in onCreateView are refused.
                    if (innerTables.contains(newTableName)) {
                        Toast.makeText(ctx, "already exists",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (newTableName.equals("")
                            || newTableName.contains("\"")
                            || newTableName.contains("'")
                            || newTableName.contains("!")) {
                        Toast.makeText(ctx, "illegal symbol",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Only the name list is saved here; the dialog closes only after a name is
                    // accepted.
                    innerTables.add(newTableName);
                    getStorage().saveTablesToInternal(innerTables);
                    invalidateList();

                    newDialog.dismiss();
                    break;

                case R.id.new_table_restore:
                    newDialog.dismiss();
                    Intent intent = new Intent(
                            ctx, FileChooserActivity.class);

                    // Limits the chooser to names matching (.*).json, the format onActivityResult
                    // reads.
                    intent.putExtra(
                            FileChooserActivity._RegexFilenameFilter,
                            "(.*).json");
                    getActivity().startActivityForResult(intent, 101);

                    break;

                default:
                    break;
            }

            // Runs after every branch, so a long-press action always closes the options dialog.
            if (optionsDialog != null)
                optionsDialog.dismiss();
        }
    };

    void initDialogs() {

        optionsDialog = new Dialog(getActivity());
        // Must come before setContentView, as window features cannot be requested once content is
        // set.
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setCancelable(true);
        optionsDialog.setContentView(R.layout.delete_dialog);

        newDialog = new Dialog(getActivity());
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        newDialog.setTitle(getResources().getString(R.string.new_table));

        newDialog.setCancelable(true);
        newDialog.setContentView(R.layout.new_table_dialog);

        faqDialog = new Dialog(getActivity());
        faqDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        faqDialog.setCancelable(true);
        faqDialog.setContentView(R.layout.info_dialog);

        // Opens a video through ACTION_VIEW in whatever app handles the link.
        faqDialog.findViewById(R.id.you_tubeman)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://www.youtube.com/watch?v="
                                                + "op_vVK3K5XU")));
                    }
                });

        faqDialog.findViewById(R.id.mailto).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Builds a mail draft to a fixed contact address with the app name as
                        // subject, shown through a chooser so the user picks the mail app.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("plain/text");
                        String emails[] = {"contact@app.example"};
                        i.putExtra(Intent.EXTRA_EMAIL, emails);
                        i.putExtra(Intent.EXTRA_SUBJECT, "Unaerobic Plus");
                        i.putExtra(Intent.EXTRA_TEXT, "");
                        getActivity()
                                .startActivity(
                                        Intent.createChooser(i,
                                                "Send mail..."));
                    }
                });

        // These buttons live inside the dialogs, so they can be found only after each dialog's
        // content view is set.
        edit = (EditText) newDialog.findViewById(R.id.new_table_edit);
        ok_button = (Button) newDialog.findViewById(R.id.new_table_ok);
        del_button = (Button) optionsDialog.findViewById(R.id.delete_button);
        restoreFromFile = (Button) newDialog.findViewById(R.id.new_table_restore);
        saveToFile = (Button) optionsDialog.findViewById(R.id.save_to_file);
    }

    /**
     * Storage is held by the App instance; returns null when the fragment has no activity.
     */
    private TableStorage getStorage() {
        if (getActivity() != null) {
            return ((App) getActivity().getApplicationContext()).tableStorage;
        }
        return null;
    }

    /**
     * Needs add_button and info_button from onCreateView and the dialog buttons from initDialogs;
     * all six share buttonListener.
     */
    public void setButtonListeners() {
        add_button.setOnClickListener(buttonListener);
        info_button.setOnClickListener(buttonListener);
        del_button.setOnClickListener(buttonListener);
        ok_button.setOnClickListener(buttonListener);
        saveToFile.setOnClickListener(buttonListener);
        restoreFromFile.setOnClickListener(buttonListener);
    }
}
