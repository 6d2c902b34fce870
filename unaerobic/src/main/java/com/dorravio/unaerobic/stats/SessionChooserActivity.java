/*
 * Lists the stored sessions of the table named by the table_name extra and lets the user open
 * charts or edit them. One StatsDAO is shared by the list adapter and a ChartConstructor. A tap
 * opens a dialog to pick the bar or heart-rate chart, and a long press opens a dialog to rename or
 * delete the session; both act by list position. The DAO is released in onDestroy.
 */
package com.dorravio.unaerobic.stats;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorravio.unaerobic.Const;
import com.dorravio.unaerobic.R;

public class SessionChooserActivity extends Activity implements Const {

    /**
     * Position of the row last tapped or long-pressed, read later by the dialog buttons.
     */
    private int tmpKeyPosition;
    /**
     * Refers to whichever dialog was opened last, chart choice or session edit; the button
     * listeners dismiss through it.
     */
    private Dialog chartTypeDialog;
    Context context;
    StatsDAO dao;
    ChartConstructor constructor;
    StatsAdapter adapter;
    String tableName;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        tableName = getIntent().getStringExtra("table_name");

        setContentView(R.layout.session_chooser);

        dao = new StatsDAO(this, tableName);
        constructor = new ChartConstructor(context, dao);
        adapter = new StatsAdapter(this, dao);

        list = (ListView)findViewById(R.id.session_list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chartTypeDialog = new Dialog(context);
                chartTypeDialog.setTitle("Chart type");
                chartTypeDialog.setContentView(R.layout.plot_dialog);
                chartTypeDialog.show();

                // Copies the shown dialog's window attributes, changing only the width to full and
                // the height to wrap content.
                WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
                Window window = chartTypeDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width= WindowManager.LayoutParams.MATCH_PARENT;
                lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                tmpKeyPosition=position;

                chartTypeDialog.findViewById(R.id.bar_plot).setOnClickListener(v -> {
                    // dismiss runs only after the chart has started, so on any exception the
                    // dialog stays open while a toast shows and the exception is logged to
                    // Crashlytics.
                    try {
                        constructor.showBarPlot(tmpKeyPosition);
                        chartTypeDialog.dismiss();
                    } catch (Exception e){
                        Toast.makeText(SessionChooserActivity.this, "Sorry, can't open session", Toast.LENGTH_LONG).show();
                        Crashlytics.logException(e);
                    }
                });
                chartTypeDialog.findViewById(R.id.hr_plot).setOnClickListener(v -> {
                    try {
                        constructor.showPlotHeart(tmpKeyPosition);
                        chartTypeDialog.dismiss();
                    }catch (Exception e) {
                        Toast.makeText(SessionChooserActivity.this, "Sorry, can't open session", Toast.LENGTH_LONG).show();
                        Crashlytics.logException(e);
                    }
                });
            }
        });
                // Shown once when the screen opens, with the change_label hint.
                Toast.makeText(this, getString(R.string.change_label), Toast.LENGTH_SHORT).show();

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                chartTypeDialog = new Dialog(context);
                chartTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                chartTypeDialog.setContentView(R.layout.session_dialog);

                chartTypeDialog.show();
                tmpKeyPosition = position;
                EditText sessionCommentEditText = chartTypeDialog.findViewById(R.id.session_comment_edit);
                // Prefills the editor with the session's current comment from the adapter.
                sessionCommentEditText.setText(adapter.getItem(position).comment);

                chartTypeDialog.findViewById(R.id.session_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by list position; notifyDataSetChanged makes the list read its
                        // rows again through the adapter.
                        dao.deleteSession(tmpKeyPosition);
                        adapter.notifyDataSetChanged();
                        chartTypeDialog.dismiss();
                    }
                });

                chartTypeDialog.findViewById(R.id.session_ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newComment = ((EditText) chartTypeDialog.findViewById(R.id.session_comment_edit)).getText().toString();
                        dao.updateComment(tmpKeyPosition, newComment);
                        adapter.notifyDataSetChanged();
                        chartTypeDialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the DAO once the activity is being destroyed.
        dao.onDestroy();
    }
}
