/*
 * Holds one beacon found by ranging as plain public fields: its identifiers, signal, device
 * details and sensor readings.
 */
package com.brideria.androidlib.beacon.entitys;

/**
 * One beacon as ranging found it.
 */
public class BeaconObj {
    public String uuid;
    public int major;
    public int minor;
    public String deviceName;
    public String firmwareVersion;
    public int rssi;
    public String macAddress;
    public int modifyCount;
    public int temperature;
    public int lightIntensity;
    public int batteryLevel;
    public int deviceMode;
}
