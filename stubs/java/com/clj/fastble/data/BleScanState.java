// Stand-in for FastBle's BleScanState (com.clj.fastble.data): whether BleManager is scanning.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
