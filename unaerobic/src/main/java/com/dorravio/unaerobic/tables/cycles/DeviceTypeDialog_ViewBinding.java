/*
 * Connects a DeviceTypeDialog to its views: a required title view, two list views and three mode
 * views. The list fields become null when their ids are absent from the layout. A click on any of
 * the three mode views calls onOldDeviceClicked with the clicked view, so the dialog tells them
 * apart by that view. The mode views are kept in fields only so that unbind can detach their
 * listeners. unbind may run once; a second call throws.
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

public class DeviceTypeDialog_ViewBinding implements Unbinder {
  private DeviceTypeDialog target;

  private View modeAntView;

  private View modeZephyrView;

  private View modePolarView;

  @UiThread
  public DeviceTypeDialog_ViewBinding(final DeviceTypeDialog target, View source) {
    this.target = target;

    View view;
    target._connectedDevicesTitle = Utils.findRequiredView(source, R.id.connectedDevicesTitle, "field '_connectedDevicesTitle'");
    // An optional lookup does not fail when the id is missing, so the dialog must handle a null
    // list.
    target._connectedDevicesList = Utils.findOptionalViewAsType(source, R.id.connectedDevicesList, "field '_connectedDevicesList'", ListView.class);
    target._previousDevicesList = Utils.findOptionalViewAsType(source, R.id.previousDevicesList, "field '_previousDevicesList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.mode_ant, "method 'onOldDeviceClicked'");
    modeAntView = view;
    // The debouncing listener filters rapid repeat clicks before calling the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOldDeviceClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.mode_zephyr, "method 'onOldDeviceClicked'");
    modeZephyrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOldDeviceClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.mode_polar, "method 'onOldDeviceClicked'");
    modePolarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOldDeviceClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceTypeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._connectedDevicesTitle = null;
    target._connectedDevicesList = null;
    target._previousDevicesList = null;

    // Removing the listeners stops these views from calling into the dialog after unbind.
    modeAntView.setOnClickListener(null);
    modeAntView = null;
    modeZephyrView.setOnClickListener(null);
    modeZephyrView = null;
    modePolarView.setOnClickListener(null);
    modePolarView = null;
  }
}
