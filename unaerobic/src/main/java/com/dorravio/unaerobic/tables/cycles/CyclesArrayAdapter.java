/*
 * Fills a list widget with one row per MultiCycle. Each row shows the first cycle's text, a repeat
 * count and a wheel marker that is visible only on the current row. Each row's holder is stored as
 * the view's tag, so a recycled view skips the id lookups. getCount reports 0 while no list has
 * been set, so the widget does not ask for items in that case.
 */
package com.dorravio.unaerobic.tables.cycles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.unaerobic.R;

import java.util.ArrayList;

public class CyclesArrayAdapter extends BaseAdapter {
    private ArrayList<MultiCycle> multiCycles;
    /**
     * -1 matches no position, since positions start at 0, so no row shows the wheel until
     * setCurrentCycle is called.
     */
    private int                   _curMultiCycle = -1;

    static class CycleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cycle_item) protected TextView _cycleItem;
        @BindView(R.id.cycle_repeat) protected TextView _cycleRepeat;
        @BindView(R.id.cycle_wheel) protected View _cycleWheel;

        public CycleViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public void setCurrentCycle(int position) {
        _curMultiCycle = position;
    }

    public void setMultiCycles(ArrayList<MultiCycle> in) {
        // The caller's list is kept by reference, so later changes to it show up in the next
        // getView calls.
        multiCycles = in;
    }

    @Override
    public int getCount() {
        if (multiCycles == null)
            return 0;
        else
            return multiCycles.size();
    }

    @Override
    public Object getItem(int position) {
        return multiCycles.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View return_view, ViewGroup parent) {
        CycleViewHolder h;
        // A view is inflated only when the widget has none to recycle.
        if (return_view == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return_view = inflater.inflate(R.layout.cycle_item, parent, false);

            h = new CycleViewHolder(return_view);
            return_view.setTag(h);
        } else
            h = (CycleViewHolder) return_view.getTag();
        // Only the first cycle of the group is shown, and a group with an empty cycles list throws
        // here.
        h._cycleItem.setText(multiCycles.get(position).cycles.get(0).convertToString());
        int count = multiCycles.get(position).cycles.size();
        // One cycle leaves the repeat text empty; three cycles show "x3".
        if (count == 1) {
            h._cycleRepeat.setText("");
        } else {
            h._cycleRepeat.setText("x" + count);
        }
        // Both branches set the visibility, because a recycled view may still carry the state of
        // the row it showed before.
        if (position == _curMultiCycle) {
            h._cycleWheel.setVisibility(View.VISIBLE);
        } else {
            h._cycleWheel.setVisibility(View.GONE);
        }
        return return_view;
    }

    @Override
    public int getItemViewType(int position) {
        // not used
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
