// Stand-in for the vendor's com.rscja.deviceapi.RFIDWithUHF: switches the UHF module on and off. The stand-in's
// module (standin.reader.ReaderDevice) is always powered, so each call just succeeds.
package com.rscja.deviceapi;

public class RFIDWithUHF {
    private static final RFIDWithUHF INSTANCE = new RFIDWithUHF();

    public static RFIDWithUHF getInstance() {
        return INSTANCE;
    }

    public boolean powerOn() {
        return true;
    }

    public boolean powerOff() {
        return true;
    }

    public boolean init() {
        return true;
    }

    public boolean free() {
        return true;
    }
}
