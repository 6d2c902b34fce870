/*
 * Stand-in for the expandable RecyclerView library (its AARs need the old support RecyclerView,
 * which is not served): a parent item and its children.
 */
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

public interface Parent<C> {
	List<C> getChildList();

	boolean isInitiallyExpanded();
}
