// Stand-in for the vendor's com.falconroid.service.Platform: GPIO lines of the handheld (the UHF module's power).
// The stand-in's module is always powered, so the lines are not modelled.
package com.falconroid.service;

public class Platform {
    public static void SetGpioMode(int gpio, int mode) {
    }

    public static void SetGpioOutput(int gpio) {
    }

    public static void SetGpioDataHigh(int gpio) {
    }

    public static void SetGpioDataLow(int gpio) {
    }
}
