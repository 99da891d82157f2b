/*
 * Stand-in for the phone's lights (Nokia UI API DeviceControl), which no registry serves here:
 * it prints one line per call, e.g. "lights 0 50", so that a run can see each flash and blink.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("lights " + num + " " + level);
    }
}
