// Stand-in for the ESC/POS printer library's printer: the text printed goes to android.util.Log under tag "EscPosPrinter".
package com.dantsu.escposprinter;

import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;

public class EscPosPrinter {
    private final DeviceConnection connection;

    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.connection = connection.connect();
    }

    public void printFormattedText(String text) {
        if (!connection.isConnected()) throw new IllegalStateException("Printer is disconnected.");
        Log.i("EscPosPrinter", String.valueOf(text));
    }

    public void disconnectPrinter() {
        connection.disconnect();
    }
}
