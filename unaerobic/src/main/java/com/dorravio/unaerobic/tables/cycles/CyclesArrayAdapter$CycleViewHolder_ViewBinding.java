/*
 * Attaches the three view fields of a CycleViewHolder to the views with matching ids in a cycle
 * row and clears them again. The constructor fails if any of the three ids is missing from the
 * layout. unbind works once per binding; a second call throws.
 */
package com.dorravio.unaerobic.tables.cycles;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.unaerobic.R;

public class CyclesArrayAdapter$CycleViewHolder_ViewBinding implements Unbinder {
  private CyclesArrayAdapter.CycleViewHolder target;

  @UiThread
  public CyclesArrayAdapter$CycleViewHolder_ViewBinding(CyclesArrayAdapter.CycleViewHolder target,
      View source) {
    this.target = target;

    target._cycleItem = Utils.findRequiredViewAsType(source, R.id.cycle_item, "field '_cycleItem'", TextView.class);
    target._cycleRepeat = Utils.findRequiredViewAsType(source, R.id.cycle_repeat, "field '_cycleRepeat'", TextView.class);
    target._cycleWheel = Utils.findRequiredView(source, R.id.cycle_wheel, "field '_cycleWheel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CyclesArrayAdapter.CycleViewHolder target = this.target;
    // The first unbind nulls target, so any later call ends here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._cycleItem = null;
    target._cycleRepeat = null;
    target._cycleWheel = null;
  }
}
