/*
 * Backs a list with a StatsDAO, passing count, item and id lookups straight through, and fills the
 * platform's two-line row for each Session. Nothing is cached here, so each lookup runs a new DAO
 * query.
 */
package com.dorravio.unaerobic.stats;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.unaerobic.utils.Utils;

/**
 * The sessions of a table, newest first: when each began, how long it ran and its comment.
 */
public class StatsAdapter extends BaseAdapter {

    private final Context context;
    private final StatsDAO dao;

    public StatsAdapter(Context context, StatsDAO dao) {
        this.context = context;
        this.dao = dao;
    }

    @Override
    public int getCount() {
        return dao.getCount();
    }

    @Override
    public Session getItem(int position) {
        return dao.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return dao.getItemId(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is, since both text views are overwritten below.
        if (view == null)
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Session session = getItem(position);
        // The length is shown only when end is after start; for example, a start of 1000 ms and an
        // end of 95000 ms give timeToString(94). Any other session shows only its start date and
        // time.
        String length = session.end > session.start ? " (" + Utils.timeToString((int) ((session.end - session.start) / 1000)) + ")" : "";
        ((TextView) view.findViewById(android.R.id.text1)).setText(DateFormat.format("yyyy-MM-dd kk:mm", session.start) + length);
        ((TextView) view.findViewById(android.R.id.text2)).setText(session.comment);
        return view;
    }
}
