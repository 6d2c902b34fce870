/*
 * Stand-in for the expandable RecyclerView library: the view holder of a child item.
 */
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
	public ChildViewHolder(View itemView) {
		super(itemView);
	}
}
