// Stand-in for MMKV's key-value store: the default store kept in the app's SharedPreferences file
// "mmkv_default" (its native library does not load on this JVM). Writes are committed at once.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public final class MMKV {
    private static SharedPreferences preferences;

    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    public static void initialize(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("mmkv_default", Context.MODE_PRIVATE);
    }

    public static MMKV defaultMMKV() {
        if (preferences == null) throw new IllegalStateException("MMKV.initialize was not called");
        return new MMKV(preferences);
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        store.edit().putString(key, value).commit();
    }
}
