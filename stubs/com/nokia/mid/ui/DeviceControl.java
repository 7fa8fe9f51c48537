package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia light and vibrator control, which no registry serves. The host
 * has neither device, so both calls do nothing.
 */
public class DeviceControl {

	public static void setLights (int num, int level) {}

	public static void startVibra (int frequency, long duration) {}
}
