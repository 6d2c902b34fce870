/*
 * Adds a GATT client to the timer. onStartCommand opens the connection before passing the intent
 * on to ClockService. The callbacks then run in order: connected, services discovered, heart-rate
 * notifications turned on, and each notification parsed. Each rate is posted to the Otto bus on
 * the main looper, where ClockService's listener stores it as a pulse event. onDestroy closes the
 * GATT before the base class stops the run.
 */
package com.dorravio.unaerobic.tables.clocks.bt4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.physic.HeartBeatEvent;
import com.dorravio.unaerobic.tables.clocks.ClockService;

/**
 * The timer of a run whose pulse comes from a Bluetooth Low Energy device, at the address given as
 * "address": it connects, turns on the heart-rate notifications and posts each value as a
 * HeartBeatEvent on the main thread.
 */
public class BT4ClockService extends ClockService {

    protected SharedPreferences authorizedDevicesPrefs;
    protected String deviceAddress;
    protected BluetoothGatt mBluetoothGatt;
    /**
     * GATT callbacks do not arrive on the main thread, so posting to the bus is moved onto the
     * same looper as the timer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the move to STATE_CONNECTED starts discovery; all other state changes are
            // ignored here.
            if (newState == BluetoothProfile.STATE_CONNECTED)
                gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            servicesDiscovered(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(characteristic);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check means later start commands do not open a second connection; a null intent
        // skips connecting.
        if (mBluetoothGatt == null && intent != null) {
            authorizedDevicesPrefs = getSharedPreferences("authorizedDevices", MODE_PRIVATE);
            deviceAddress = intent.getStringExtra("address");
            // autoConnect false asks for a direct connection attempt now, not a background wait
            // for the device.
            mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress).connectGatt(this, false, gattCallback);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** Turns the heart-rate notifications on. */
    protected void servicesDiscovered(int status) {
        // A failed discovery or a missing service leaves notifications off, so the run goes on
        // with no pulse events.
        if (status != BluetoothGatt.GATT_SUCCESS)
            return;
        BluetoothGattService service = mBluetoothGatt.getService(MiBandProfile.HeartRate.service);
        if (service == null)
            return;
        BluetoothGattCharacteristic measurement = service.getCharacteristic(MiBandProfile.HeartRate.measurementCharacteristic);
        // Notifications must be turned on both locally and on the device, by writing the
        // configuration descriptor, before values arrive.
        mBluetoothGatt.setCharacteristicNotification(measurement, true);
        BluetoothGattDescriptor configuration = measurement.getDescriptor(MiBandProfile.CUSTOM_SERVICE_AUTH_DESCRIPTOR);
        configuration.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(configuration);
    }

    /** A heart-rate measurement: the rate is a byte, or two when bit 0 of the flags is set. */
    protected void broadcastUpdate(BluetoothGattCharacteristic characteristic) {
        if (!MiBandProfile.HeartRate.measurementCharacteristic.equals(characteristic.getUuid()))
            return;
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // For example, flags 0x00 and a next byte of 0x48 give 72; flags 0x01 followed by 0x48
        // 0x00 also give 72, read as little-endian UINT16.
        final int bpm = characteristic.getIntValue((flags & 1) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.INST.getBus().post(new HeartBeatEvent(bpm));
            }
        });
    }

    @Override
    public void onDestroy() {
        // The GATT is closed and cleared before super.onDestroy stops the timer and ends the
        // session.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        super.onDestroy();
    }
}
