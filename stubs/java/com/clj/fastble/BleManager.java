// Stand-in for FastBle's BleManager (com.clj.fastble): BLE scanning through
// BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() (startScan(filters, settings, callback) and
// stopScan(callback)), the adapter's state and BluetoothManager's GATT connection state. Callbacks run on the
// main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private Application application;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanUser;
    private ScanCallback scanCallback;
    private final Map<String, BleDevice> found = new LinkedHashMap<>();
    private final Runnable timeout = this::cancelScan;
    private Handler timeoutHandler;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Also forgets any scan left over from an earlier Application. */
    public void init(Application application) {
        this.application = application;
        scanState = BleScanState.STATE_IDLE;
        scanUser = null;
        scanCallback = null;
        found.clear();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public int getConnectState(BleDevice bleDevice) {
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getConnectionState(bleDevice.getDevice(), BluetoothProfile.GATT);
    }

    /** onScanStarted(false) when Bluetooth is off or a scan is already running. */
    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = scanner();
        if (scanState == BleScanState.STATE_SCANNING || scanner == null) {
            onMain(() -> callback.onScanStarted(false));
            return;
        }
        found.clear();
        scanUser = callback;
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes(),
                        result.getTimestampNanos());
                ScanCallback self = this;
                onMain(() -> {
                    if (scanCallback != self) return; // the scan ended meanwhile
                    // The map keeps the latest result for each address, and onScanning runs for
                    // every advertisement; FastBle calls onScanning only for a device's first
                    // result, keeps that first result for onScanFinished, and reports repeats
                    // through onLeScan, which this stub lacks.
                    found.put(device.getMac(), device);
                    callback.onScanning(device);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                onMain(BleManager.this::cancelScan);
            }
        };
        // One empty filter matches every advertiser (Robolectric's scanner hands the results it holds only to a scan
        // whose filters match one, and an empty list matches none).
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().build()),
                new ScanSettings.Builder().build(), scanCallback);
        onMain(() -> callback.onScanStarted(true));
        // Under the stub's default rule the timeout is 0, so a scan runs until cancelScan or a
        // scan failure; FastBle's default rule ends a scan after 10 s.
        if (scanRule.getScanTimeOut() > 0) {
            timeoutHandler = new Handler(Looper.getMainLooper());
            timeoutHandler.postDelayed(timeout, scanRule.getScanTimeOut());
        }
    }

    /** Stops a running scan and reports onScanFinished with the devices seen; does nothing when idle. */
    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) return;
        if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeout);
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) scanner.stopScan(scanCallback);
        BleScanCallback callback = scanUser;
        ArrayList<BleDevice> devices = new ArrayList<>(found.values());
        scanState = BleScanState.STATE_IDLE;
        scanUser = null;
        scanCallback = null;
        onMain(() -> callback.onScanFinished(devices));
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run();
        else new Handler(Looper.getMainLooper()).post(action);
    }
}
