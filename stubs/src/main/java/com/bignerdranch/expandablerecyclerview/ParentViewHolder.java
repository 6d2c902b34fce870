/*
 * Stand-in for the expandable RecyclerView library: the view holder of a parent item, which
 * expands and collapses its children, on a tap of the item unless
 * shouldItemViewClickToggleExpansion says no.
 */
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {
	ExpandableRecyclerAdapter<?, ?, ?, ?> adapter;
	int parentPosition;

	public ParentViewHolder(View itemView) {
		super(itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shouldItemViewClickToggleExpansion()) {
					if (isExpanded()) collapseView();
					else expandView();
				}
			}
		});
	}

	public boolean isExpanded() {
		return adapter.isExpanded(parentPosition);
	}

	protected void expandView() {
		adapter.setExpanded(parentPosition, true);
	}

	protected void collapseView() {
		adapter.setExpanded(parentPosition, false);
	}

	public boolean shouldItemViewClickToggleExpansion() {
		return true;
	}
}
