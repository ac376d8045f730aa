// Stand-in for FastBle's BleScanRuleConfig (com.clj.fastble.scan): the scan timeout (<= 0: none, the default).
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private final long scanTimeOut;

    private BleScanRuleConfig(long scanTimeOut) {
        this.scanTimeOut = scanTimeOut;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        /**
         * Starts at 0 (no timeout) here; FastBle's builder starts at 10000 ms.
         */
        private long scanTimeOut;

        public Builder setScanTimeOut(long millis) {
            scanTimeOut = millis;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(scanTimeOut);
        }
    }
}
