/*
 * Stand-in for the expandable RecyclerView library: an adapter that lists each parent and, when
 * it is expanded, its children after it.
 */
package com.bignerdranch.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_PARENT = 0;
	private static final int TYPE_CHILD = 1;

	private final List<P> parents;
	private final List<Boolean> expanded = new ArrayList<>();
	/** Each shown row: the parent's position, and the child's or -1 for the parent itself. */
	private final List<int[]> rows = new ArrayList<>();

	public ExpandableRecyclerAdapter(List<P> parentList) {
		parents = parentList;
		for (P parent : parentList) expanded.add(parent.isInitiallyExpanded());
		rows();
	}

	public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

	public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

	public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

	public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

	private void rows() {
		rows.clear();
		for (int p = 0; p < parents.size(); p++) {
			rows.add(new int[] {p, -1});
			if (expanded.get(p)) {
				for (int c = 0; c < parents.get(p).getChildList().size(); c++) rows.add(new int[] {p, c});
			}
		}
	}

	boolean isExpanded(int parentPosition) {
		return expanded.get(parentPosition);
	}

	void setExpanded(int parentPosition, boolean expand) {
		expanded.set(parentPosition, expand);
		rows();
		// Each toggle rebuilds every row and, through notifyDataSetChanged, makes and binds every
		// holder again; the library itself notifies only the range of child rows inserted or
		// removed.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return viewType == TYPE_PARENT ? onCreateParentViewHolder(viewGroup, viewType) : onCreateChildViewHolder(viewGroup, viewType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int[] row = rows.get(position);
		P parent = parents.get(row[0]);
		if (row[1] < 0) {
			PVH parentHolder = (PVH) holder;
			parentHolder.adapter = this;
			parentHolder.parentPosition = row[0];
			onBindParentViewHolder(parentHolder, row[0], parent);
		} else {
			onBindChildViewHolder((CVH) holder, row[0], row[1], parent.getChildList().get(row[1]));
		}
	}
}
