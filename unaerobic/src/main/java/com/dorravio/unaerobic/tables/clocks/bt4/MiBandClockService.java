/*
 * Drives a Mi Band as a BT4ClockService, adding a one-time pairing handshake, band vibration and
 * periodic heart-rate measurement requests. When services are discovered, a band not yet marked
 * authorised in authorizedDevicesPrefs goes through authoriseMiBand. That method enables
 * notifications on the auth characteristic and writes the first request. Each reply comes back
 * through broadcastUpdate into executeAuthorisationSequence, which writes the next request until
 * the last reply stores the authorised flag. Other notifications go to the base class, and onTic
 * and vibrateOrSound trigger the heart-rate and vibration writes.
 */
package com.dorravio.unaerobic.tables.clocks.bt4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dorravio.unaerobic.events.timer.ForceStopEvent;
import com.dorravio.unaerobic.tables.signals.Alarm;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;

public class MiBandClockService extends BT4ClockService {

    private static final String TAG = "MiBandClockService";

    @Override
    protected void servicesDiscovered(int status) {
        Log.d(TAG, "onServicesDiscovered authorized: " + authorizedDevicesPrefs.getBoolean(deviceAddress, false));
        // Until a band has accepted the handshake, runs it in place of super.servicesDiscovered.
        // The flag is stored when the band answers the last step with success.
        if (!authorizedDevicesPrefs.getBoolean(deviceAddress, false)) {
            authoriseMiBand();
        } else {
            super.servicesDiscovered(status);
        }
    }

    private void authoriseMiBand() {
        Log.d(TAG, "authoriseMiBand");
        // Below API 18 nothing is written. The band then stays unauthorised, and
        // super.servicesDiscovered is not reached on this discovery.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        BluetoothGattCharacteristic characteristic =
                mBluetoothGatt.getService(MiBandProfile.CUSTOM_SERVICE_FEE1)
                        .getCharacteristic(MiBandProfile.CUSTOM_SERVICE_AUTH_CHARACTERISTIC);
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        // Only the descriptor with the auth descriptor UUID is written, turning on notifications
        // so the band's replies reach broadcastUpdate.
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            if (descriptor.getUuid().equals(MiBandProfile.CUSTOM_SERVICE_AUTH_DESCRIPTOR)) {
                Log.d("INFO", "Found NOTIFICATION BluetoothGattDescriptor: " +
                        descriptor.getUuid().toString());
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
        // First request of the handshake; the band's reply to it starts
        // executeAuthorisationSequence.
        characteristic.setValue(new byte[] {1, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    @Override
    protected void broadcastUpdate(final BluetoothGattCharacteristic characteristic) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        Log.d(TAG, "broadcastUpdate UUID: " + characteristic.getUuid().toString());
        // UUID.toString gives lower-case hex, so the lower-case case label matches the auth
        // characteristic's notifications.
        switch (characteristic.getUuid().toString()) {
            case "00000009-0000-3512-2118-0009af100700" :
                executeAuthorisationSequence(characteristic);
                break;
            default:
                super.broadcastUpdate(characteristic);
        }
    }

    private void executeAuthorisationSequence(BluetoothGattCharacteristic characteristic) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        byte[] data = characteristic.getValue();
        // Each reply is matched on its first three bytes. A reply that matches none of the three
        // branches is ignored and nothing is written.
        if (data[0] == 0x10 && data[1] == 0x01 && data[2] == 0x01) {
            characteristic.setValue(new byte[]{2, 8});
            mBluetoothGatt.writeCharacteristic(characteristic);
        } else if (data[0] == 0x10 && data[1] == 0x02 && data[2] == 0x01) {
            // Answer the band's challenge with its AES-encrypted value
            try {
                // Bytes 3 to 18 of the reply form 16 bytes, exactly one AES block, so ECB without
                // padding yields 16 bytes. The answer written is a 2-byte prefix plus those 16
                // bytes, 18 in all.
                byte[] encryptedMessage = Arrays.copyOfRange(data, 3, 19);
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                SecretKeySpec skeyspec = new SecretKeySpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "AES");
                cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
                byte[] encrypted = cipher.doFinal(encryptedMessage);
                characteristic.setValue(ArrayUtils.addAll(new byte[]{3, 8}, encrypted));
                mBluetoothGatt.writeCharacteristic(characteristic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data[0] == 0x10 && data[1] == 0x03 && data[2] == 0x01) {
            // Once the flag is stored, later discoveries of this address skip the handshake and go
            // to super.servicesDiscovered.
            authorizedDevicesPrefs.edit().putBoolean(deviceAddress, true).apply();
        }
    }

    @Override
    protected void vibrateOrSound(final int count, final boolean breathing, final int phaseLength){
        super.vibrateOrSound(count, breathing, phaseLength);

        // The band vibrates, after the base handling, only when count is 0 and device vibration is
        // enabled.
        if(count == 0) {
            if (Alarm.INST.isVibrationOnDeviceEnabled()) {
                vibrate();
            }
        }
    }

    void vibrate() {
        if (mBluetoothGatt == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        BluetoothGattService service = mBluetoothGatt.getService(MiBandProfile.AlertNotification.service);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(MiBandProfile
                .AlertNotification.alertCharacteristic);
        characteristic.setValue(new byte[]{1});
        // writeCharacteristic returns false when the write cannot be started, which is reported as
        // a toast.
        if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            Toast.makeText(this, "Failed start vibrate", Toast.LENGTH_SHORT).show();
        }
    }

    void startScanHeartRate() {
        if (mBluetoothGatt == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        // Each missing piece (no connection, old API, no service, no control characteristic) ends
        // the call without writing.
        BluetoothGattService service = mBluetoothGatt.getService(MiBandProfile.HeartRate.service);
        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic controlCharacteristic =
                service.getCharacteristic(MiBandProfile.HeartRate.controlCharacteristic);
        if (controlCharacteristic == null) {
            return;
        }
        controlCharacteristic.setValue(new byte[]{21, 2, 1});
        mBluetoothGatt.writeCharacteristic(controlCharacteristic);

    }

    @Override
    protected void onTic(int timePassedSec, int totalWorkoutSec, boolean isPaused) {
        super.onTic(timePassedSec, totalWorkoutSec, isPaused);
        // Requests a measurement whenever timePassedSec is a multiple of 10: at 0, 10, 20 and so
        // on, but not at 15.
        if (timePassedSec%10 == 0) startScanHeartRate();
    }

    @Override
    @Subscribe
    public void onForceStop(ForceStopEvent event) {
        super.onForceStop(event);
    }
}
