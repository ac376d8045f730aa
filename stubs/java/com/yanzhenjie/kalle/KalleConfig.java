// Stand-in for Kalle's global configuration: the Converter every perform() hands its response to, and
// the two log switches (request lines; response texts recorded through Response.setLog).
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.simple.Converter;

public final class KalleConfig {
    public static final String TAG = "Kalle";
    private static volatile Converter converter;
    private static volatile boolean logEnabled;
    private static volatile boolean logRecord;

    private KalleConfig() {
    }

    public static Converter getConverter() {
        return converter;
    }

    public static void setConverter(Converter converter) {
        KalleConfig.converter = converter;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    static boolean isLogRecord() {
        return logRecord;
    }

    public static void setLogRecord(boolean record) {
        logRecord = record;
    }
}
