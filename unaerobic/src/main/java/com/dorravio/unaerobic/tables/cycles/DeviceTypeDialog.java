/*
 * Lets the user pick a pulse source, posts the pick as a DeviceChosenEvent on the app's event bus,
 * then closes. The camera and old-strap buttons post a type with no address. The two device lists,
 * paired Bluetooth devices and those stored in the previousDevices preferences, post BT4 with the
 * tapped address and name and store that pair for next time. Backing out posts NONE instead.
 */
package com.dorravio.unaerobic.tables.cycles;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.DeviceChosenEvent;
import com.dorravio.unaerobic.tables.clocks.DeviceType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Chooses where a run's pulse comes from: the camera, one of the older straps, or a Bluetooth LE
 * device, either one paired with the phone or one chosen before. The choice is posted as a
 * DeviceChosenEvent; cancelling posts DeviceType.NONE.
 */
public class DeviceTypeDialog extends Dialog {

    View _connectedDevicesTitle;
    @Nullable ListView _connectedDevicesList;
    @Nullable ListView _previousDevicesList;

    /**
     * Maps address to shown name; written on every list tap and read into the second list when the
     * dialog is built.
     */
    private final SharedPreferences previousDevices;

    public DeviceTypeDialog(Context context) {
        super(context);
        setTitle(R.string.pulse_source);
        View view = LayoutInflater.from(context).inflate(R.layout.device_type_dialog, null);
        setContentView(view);
        ButterKnife.bind(this, view);
        previousDevices = context.getSharedPreferences("previousDevices", Context.MODE_PRIVATE);
        view.findViewById(R.id.mode_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(DeviceType.CAMERA, null, null);
            }
        });
        // choose closes the dialog with dismiss, which does not run this listener, so NONE is
        // posted only when the dialog is cancelled.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BusProvider.INST.getBus().post(new DeviceChosenEvent(DeviceType.NONE, null, null));
            }
        });

        ArrayList<String> addresses = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Null on a device without Bluetooth, which leaves the paired list empty.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null)
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    addresses.add(device.getAddress());
                    // Devices that report no name are listed, and later stored, by their address.
                    names.add(device.getName() != null ? device.getName() : device.getAddress());
                }
        } catch (SecurityException e) {
            // Without the Bluetooth permission no paired device is listed.
        }
        // The paired-devices heading is hidden when nothing is paired or the bonded set could not
        // be read.
        _connectedDevicesTitle.setVisibility(addresses.isEmpty() ? View.GONE : View.VISIBLE);
        showDevices(_connectedDevicesList, addresses, names);

        ArrayList<String> previousAddresses = new ArrayList<>();
        ArrayList<String> previousNames = new ArrayList<>();
        // Both lists are filled in the same pass, so a row's position picks both its address and
        // its name.
        for (Map.Entry<String, ?> entry : previousDevices.getAll().entrySet()) {
            previousAddresses.add(entry.getKey());
            previousNames.add(String.valueOf(entry.getValue()));
        }
        showDevices(_previousDevicesList, previousAddresses, previousNames);
    }

    private void showDevices(ListView list, final ArrayList<String> addresses, final ArrayList<String> names) {
        if (list == null)
            return;
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before choosing, so even a paired device shows up among the previous ones
                // next time; an address already stored gets its name replaced.
                previousDevices.edit().putString(addresses.get(position), names.get(position)).apply();
                choose(DeviceType.BT4, addresses.get(position), names.get(position));
            }
        });
    }

    private void choose(DeviceType type, String address, String name) {
        BusProvider.INST.getBus().post(new DeviceChosenEvent(type, address, name));
        dismiss();
    }

    public void onOldDeviceClicked(View view) {
        int id = view.getId();
        // mode_ant gives ANT_PLUS, mode_zephyr gives ZEPHYR, and any other view gives POLAR.
        choose(id == R.id.mode_ant ? DeviceType.ANT_PLUS : id == R.id.mode_zephyr ? DeviceType.ZEPHYR : DeviceType.POLAR, null, null);
    }
}
