// Stand-in for the vendor's com.falconroid.comm.CommPort: the one serial port of the handheld, opened on the reader
// device stand-in; a thread hands what the reader sends to every listener.
package com.falconroid.comm;

import com.falconroid.utils.FalconException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.reader.ReaderDevice;

public class CommPort {
    private static final CommPort INSTANCE = new CommPort();
    public String ComName = "/dev/ttyMT0";
    private final List<ICommListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ReaderDevice.Port port;

    public static CommPort getInstance() {
        return INSTANCE;
    }

    public void addListener(ICommListener listener) {
        listeners.add(listener);
    }

    public void doActionOpen(int type, int baudRate) throws FalconException {
        doActionClose();
        ReaderDevice.Port p;
        try {
            p = ReaderDevice.openPort();
        } catch (IOException e) {
            throw new FalconException(ComName + ": " + e.getMessage());
        }
        port = p;
        Thread pump = new Thread(() -> {
            while (port == p) {
                byte[] bytes = p.readAll();
                if (bytes.length > 0) {
                    listeners.forEach(l -> l.onCommDataIn(bytes, 0, bytes.length));
                } else {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    public void doActionClose() {
        ReaderDevice.Port p = port;
        port = null;
        if (p != null) {
            p.close();
        }
    }

    public void doActionSend(byte[] data) throws FalconException, IOException {
        ReaderDevice.Port p = port;
        if (p == null) {
            throw new FalconException(ComName + " is not open");
        }
        p.write(data, 0, data.length);
    }
}
