/*
 * Fetches the adapter from the system BluetoothManager on each query and caches nothing. A device
 * without a Bluetooth service answers false to both questions.
 */
package com.fennora.osmo.phone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.torrovo.osmo.util.permission.PermissionManager;

/**
 * The Bluetooth state that SoundManager asks for through OsmoService.getBluetoothService():
 * whether Bluetooth is on and whether a headset is connected.
 */
public class BluetoothService {
    private final Context context;

    public BluetoothService(Context context) {
        this.context = context.getApplicationContext();
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        // Null when the system offers no BluetoothManager; callers then report false.
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter adapter = adapter();
        // The && order means that without the Bluetooth permission the headset profile is never
        // queried and the answer is false; with it, only the CONNECTED state counts, so a
        // connecting headset reads false.
        return adapter != null && PermissionManager.INSTANCE.hasBluetoothPermission(context)
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }
}
