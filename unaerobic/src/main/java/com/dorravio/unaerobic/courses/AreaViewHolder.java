/*
 * Holds the header row of an area in the expandable course list: it shows the area title and keeps
 * the bound area. Expansion is toggled only through the optional sign icon, whose drawable is
 * swapped to match the new state.
 */
package com.dorravio.unaerobic.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.dorravio.unaerobic.R;

public class AreaViewHolder extends ParentViewHolder {

    @BindView(R.id.title)
    public TextView textView;

    @Nullable
    @BindView(R.id.expansionSign)
    public ImageView expansionSign;

    @Optional
    @OnClick(R.id.expansionSign)
    public void onExpansionSignClicked() {
        if (isExpanded()) {
            collapseView();
            expansionSign.setImageResource(R.drawable.ic_menu_item_closed);
        } else {
            expandView();
            expansionSign.setImageResource(R.drawable.ic_menu_item_opened);
        }
    }

    public CourseArea _area;

    public AreaViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Returning false stops taps on the whole row from toggling, so a layout without the sign has
     * no way to expand or collapse the area.
     */
    @Override
    public boolean shouldItemViewClickToggleExpansion() {
        return false;
    }
}
