package com.example.z_android_sdk;

import uhf.api.UHF;

public class UHFClient {

    private static UHFClient instance = null;
    public static UHF mUHF = null;

    /**
     * Builds mUHF and opens its transfer once, and keeps that client until Disconnect. A failed open
     * is swallowed and leaves the instance null, so the next call tries again.
     */
    public static UHFClient getInstance()
    {
        try
        {
            if (instance == null) {
                mUHF = new UHF();
                mUHF.transfer_open(mUHF);
                instance = new UHFClient();
            }
        }
        catch (Exception ex)
        {
        }
        return instance;
    }

    public static void Disconnect() {
        // mUHF is cleared only while instance is non-null.
        if (instance != null) {
            if (mUHF != null) {
                mUHF = null;
            }
            instance = null;
        }
    }
}
