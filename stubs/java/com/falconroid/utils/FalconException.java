// Stand-in for the vendor's com.falconroid.utils.FalconException: a failed serial port action.
package com.falconroid.utils;

public class FalconException extends Exception {
    public FalconException(String message) {
        super(message);
    }
}
