// Stand-in for the ESC/POS printer library's Bluetooth connection to one device.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.dantsu.escposprinter.connection.DeviceConnection;

public class BluetoothConnection extends DeviceConnection {
    private final BluetoothDevice device;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public BluetoothConnection connect() {
        // A null device throws IllegalStateException here, where the library throws its checked
        // EscPosConnectionException; otherwise this stub only sets the connected flag and opens no
        // Bluetooth socket to the device.
        if (device == null) throw new IllegalStateException("Bluetooth device is not connected.");
        super.connect();
        return this;
    }
}
