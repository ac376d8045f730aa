// Stand-in for the vendor's com.falconroid.comm.ICommListener: told of the bytes CommPort receives.
package com.falconroid.comm;

public interface ICommListener {
    void onCommDataIn(byte[] buffer, int offset, int count);

    void onExceptionHappen(String error);
}
