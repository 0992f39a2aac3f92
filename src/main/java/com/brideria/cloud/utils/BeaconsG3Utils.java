/*
 * Converts beacon scan results into React Native bridge arrays, one map per beacon, with the same
 * keys and value rules in both overloads. The list overload maps many beacons, and the single
 * overload wraps one beacon in an array, so the JS side always receives an array. Null string
 * fields become empty strings, and each number goes out either as a string or as an int, depending
 * on its key.
 */
package com.brideria.cloud.utils;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brideria.androidlib.beacon.entitys.BeaconObj;

import java.util.List;

public class BeaconsG3Utils {
    /**
     * Walks the list in order; null entries are skipped, and a beacon whose conversion throws is
     * dropped while the rest still go through, so the result can be shorter than the input. An
     * empty list gives an empty array.
     */
    public static WritableArray createRangingResponse(List<BeaconObj> beacons) {
        WritableArray beaconsArray = new WritableNativeArray();
        for (BeaconObj beaconInfo : beacons) {
            try {
                if (beaconInfo != null) {
                    WritableMap beacon = new WritableNativeMap();
                    beacon.putString("uuid", beaconInfo.uuid == null ? "" : beaconInfo.uuid);
                    // major and minor go out as decimal text, so a major of 10 becomes "10".
                    beacon.putString("major", "" + beaconInfo.major); // maybe we should process the '0xFFFF'
                    beacon.putString("minor", "" + beaconInfo.minor); // maybe we should process the '0xFFFF'
                    beacon.putString("deviceName", beaconInfo.deviceName == null ? "" : beaconInfo.deviceName);
                    beacon.putString("firmwareVersion", beaconInfo.firmwareVersion == null ? "" : beaconInfo.firmwareVersion);
                    // measurePower is filled from rssi as text, so with rssi -60 this key holds
                    // "-60" while the rssi key holds the int -60.
                    beacon.putString("measurePower", "" + beaconInfo.rssi);
                    beacon.putInt("rssi", beaconInfo.rssi); // rssi value to beacon
                    beacon.putString("macAddress", beaconInfo.macAddress == null ? "" : beaconInfo.macAddress);
                    beacon.putInt("modifyCount", beaconInfo.modifyCount);
                    beacon.putInt("temperature", beaconInfo.temperature);
                    beacon.putInt("lightIntensity", beaconInfo.lightIntensity);
                    beacon.putInt("batteryLevel", beaconInfo.batteryLevel);
                    beacon.putInt("deviceMode", beaconInfo.deviceMode);
                    // The map is pushed only after every field is set, so a beacon that fails part
                    // way leaves no partial entry behind.
                    beaconsArray.pushMap(beacon);
                }
            } catch (Exception e) {
                continue;
            }
        }
        return beaconsArray;
    }

    /**
     * Gives an empty array when the beacon is null or its conversion throws, and otherwise an
     * array holding exactly one map.
     */
    public static WritableArray createRangingResponse(BeaconObj beacon) {
        WritableArray beaconsArray = new WritableNativeArray();
        try {
            if (beacon != null) {
                WritableMap beaconMap = new WritableNativeMap();
                beaconMap.putString("uuid", beacon.uuid == null ? "" : beacon.uuid);
                beaconMap.putString("major", "" + beacon.major); // maybe we should process the '0xFFFF'
                beaconMap.putString("minor", "" + beacon.minor); // maybe we should process the '0xFFFF'
                beaconMap.putString("deviceName", beacon.deviceName == null ? "" : beacon.deviceName);
                beaconMap.putString("firmwareVersion", beacon.firmwareVersion == null ? "" : beacon.firmwareVersion);
                beaconMap.putString("measurePower", "" + beacon.rssi);
                beaconMap.putInt("rssi", beacon.rssi); // rssi value to beacon
                beaconMap.putString("macAddress", beacon.macAddress == null ? "" : beacon.macAddress);
                beaconMap.putInt("modifyCount", beacon.modifyCount);
                beaconMap.putInt("temperature", beacon.temperature);
                beaconMap.putInt("lightIntensity", beacon.lightIntensity);
                beaconMap.putInt("batteryLevel", beacon.batteryLevel);
                beaconMap.putInt("deviceMode", beacon.deviceMode);
                beaconsArray.pushMap(beaconMap);
            }
        } catch (Exception e) {

        }
        return beaconsArray;
    }
}
