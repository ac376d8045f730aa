// Stand-in for the vendor's com.rscja.deviceapi.Module: the UHF module's serial port, opened on the reader device
// stand-in. sendAndReceive only sends; what the module sends back is read with receiveEx.
package com.rscja.deviceapi;

import java.io.IOException;

import standin.reader.ReaderDevice;

public class Module {
    private static final Module INSTANCE = new Module();
    private volatile ReaderDevice.Port port;

    public static Module getInstance() {
        return INSTANCE;
    }

    public boolean openSerail(String path, int baudRate, int dataBits, int stopBits, int parity) {
        closeSerail();
        try {
            port = ReaderDevice.openPort();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean closeSerail() {
        ReaderDevice.Port p = port;
        port = null;
        if (p != null) {
            p.close();
        }
        return true;
    }

    /** Returns the number of bytes sent, or -1 when the port is not open. */
    public int sendAndReceive(byte[] send, byte[] receive) {
        ReaderDevice.Port p = port;
        if (p == null) {
            return -1;
        }
        p.write(send, 0, send.length);
        return send.length;
    }

    /** What the module sent since the last call; empty when nothing. */
    public byte[] receiveEx() {
        ReaderDevice.Port p = port;
        return p == null ? new byte[0] : p.readAll();
    }
}
