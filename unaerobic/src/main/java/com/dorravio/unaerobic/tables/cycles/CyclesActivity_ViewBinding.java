/*
 * Binds a CyclesActivity's list view and switch button from its view hierarchy, and attaches click
 * handlers that open its add and signal dialogs. The one-argument constructor passes the window's
 * decor view as the source. The two-argument constructor looks up each required view, assigns the
 * activity fields and attaches debounced listeners. unbind detaches all of this and can run only
 * once, because it clears the target first.
 */
package com.dorravio.unaerobic.tables.cycles;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorravio.unaerobic.R;
import com.suke.widget.SwitchButton;

public class CyclesActivity_ViewBinding implements Unbinder {
  private CyclesActivity target;

  /**
   * Views with click listeners are kept so unbind can detach those listeners later.
   */
  private View addCycleView;
  private View melodyView;

  @UiThread
  public CyclesActivity_ViewBinding(CyclesActivity target) {
    // The decor view is the window's root, so lookups reach every view in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CyclesActivity_ViewBinding(
          final CyclesActivity target,
          View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or has the wrong type; the string names
    // the field in that error.
    target._listView = Utils.findRequiredViewAsType(source, R.id.cycles_list, "field '_listView'", ListView.class);
    target._heartIcon = Utils.findRequiredViewAsType(source, R.id.heartIcon, "field '_heartIcon'", SwitchButton.class);

    addCycleView = Utils.findRequiredView(source, R.id.add_cycle, "method 'showAddDialog'");
    // The debouncing listener ignores rapid repeat clicks, so one tap opens only one dialog.
    addCycleView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAddDialog();
      }
      });

    melodyView = Utils.findRequiredView(source, R.id.melody, "method 'showSignalDialog'");
    melodyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showSignalDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CyclesActivity target = this.target;
    // A second unbind finds the target already cleared and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._listView = null;
    target._heartIcon = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    addCycleView.setOnClickListener(null);
    addCycleView = null;

    melodyView.setOnClickListener(null);
    melodyView = null;
  }
}
