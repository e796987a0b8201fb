// Stand-in for the ESC/POS printer library's device connection (no hardware: a connection is a flag).
package com.dantsu.escposprinter.connection;

public abstract class DeviceConnection {
    protected boolean connected;

    public DeviceConnection connect() {
        connected = true;
        return this;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
