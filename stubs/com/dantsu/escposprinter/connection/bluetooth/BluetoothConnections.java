// Stand-in for the ESC/POS printer library's list of bonded Bluetooth printers.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothConnections {
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        // Unlike the library, which returns null when Bluetooth is off, this never checks
        // isEnabled.
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        BluetoothConnection[] list = new BluetoothConnection[bonded.size()];
        int i = 0;
        for (BluetoothDevice device : bonded) list[i++] = new BluetoothConnection(device);
        return list;
    }
}
