/*
 * Wires an AreaViewHolder to its row view and forwards a click on the sign to
 * onExpansionSignClicked. The title view is required and the sign view may be absent. unbind
 * reverses all of this exactly once.
 */
package com.dorravio.unaerobic.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorravio.unaerobic.R;

public class AreaViewHolder_ViewBinding implements Unbinder {
  private AreaViewHolder target;

  private View view7f080073;

  @UiThread
  public AreaViewHolder_ViewBinding(final AreaViewHolder target, View source) {
    this.target = target;

    View view;
    target.textView = Utils.findRequiredViewAsType(source, R.id.title, "field 'textView'", TextView.class);
    // Uses a plain lookup rather than a required one, so a missing sign leaves expansionSign null
    // instead of throwing.
    view = source.findViewById(R.id.expansionSign);
    target.expansionSign = Utils.castView(view, R.id.expansionSign, "field 'expansionSign'", ImageView.class);
    // The click listener is attached and remembered only when the sign exists. The debouncing
    // listener ignores rapid repeat taps.
    if (view != null) {
      view7f080073 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onExpansionSignClicked();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaViewHolder target = this.target;
    // A second unbind is an error, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.expansionSign = null;

    if (view7f080073 != null) {
      view7f080073.setOnClickListener(null);
      view7f080073 = null;
    }
  }
}
