// Stand-in for FastBle's BleScanCallback (com.clj.fastble.callback): scan events, called on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Each advertisement seen, repeats included. */
    public abstract void onScanning(BleDevice bleDevice);

    /** The devices seen (one per address, latest result) once the scan is cancelled, times out or fails. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
