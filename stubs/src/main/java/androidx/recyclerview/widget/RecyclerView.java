/*
 * Stand-in for androidx.recyclerview's RecyclerView (its AAR chain is not served): a scrolling
 * view that makes and binds a view holder for every item of its adapter, in order, and makes them
 * again when the adapter says its data changed. It recycles nothing.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
	private final LinearLayout items;
	private Adapter adapter;

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private RecyclerView view;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			if (view != null) view.fill();
		}
	}

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLayoutManager(LinearLayoutManager layout) {
		items.setOrientation(layout.getOrientation() == LinearLayoutManager.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		adapter.view = this;
		fill();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	@SuppressWarnings("unchecked")
	private void fill() {
		items.removeAllViews();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ViewHolder holder = adapter.onCreateViewHolder(items, adapter.getItemViewType(i));
			adapter.onBindViewHolder(holder, i);
			items.addView(holder.itemView);
		}
	}
}
