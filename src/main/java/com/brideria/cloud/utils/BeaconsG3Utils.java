package com.brideria.cloud.utils;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brideria.androidlib.beacon.entitys.BeaconObj;

import java.util.List;

public class BeaconsG3Utils {
    public static WritableArray createRangingResponse(List<BeaconObj> beacons) {
        WritableArray beaconsArray = new WritableNativeArray();
        for (BeaconObj beaconInfo : beacons) {
            try {
                if (beaconInfo != null) {
                    WritableMap beacon = new WritableNativeMap();
                    beacon.putString("uuid", beaconInfo.uuid == null ? "" : beaconInfo.uuid);
                    beacon.putString("major", "" + beaconInfo.major); // maybe we should process the '0xFFFF'
                    beacon.putString("minor", "" + beaconInfo.minor); // maybe we should process the '0xFFFF'
                    beacon.putString("deviceName", beaconInfo.deviceName == null ? "" : beaconInfo.deviceName);
                    beacon.putString("firmwareVersion", beaconInfo.firmwareVersion == null ? "" : beaconInfo.firmwareVersion);
                    beacon.putString("measurePower", "" + beaconInfo.rssi);
                    beacon.putInt("rssi", beaconInfo.rssi); // rssi value to beacon
                    beacon.putString("macAddress", beaconInfo.macAddress == null ? "" : beaconInfo.macAddress);
                    beacon.putInt("modifyCount", beaconInfo.modifyCount);
                    beacon.putInt("temperature", beaconInfo.temperature);
                    beacon.putInt("lightIntensity", beaconInfo.lightIntensity);
                    beacon.putInt("batteryLevel", beaconInfo.batteryLevel);
                    beacon.putInt("deviceMode", beaconInfo.deviceMode);
                    beaconsArray.pushMap(beacon);
                }
            } catch (Exception e) {
                continue;
            }
        }
        return beaconsArray;
    }

    public static WritableArray createRangingResponse(BeaconObj beacon) {
        WritableArray beaconsArray = new WritableNativeArray();
        try {
            if (beacon != null) {
                WritableMap bea = new WritableNativeMap();
                bea.putString("uuid", beacon.uuid == null ? "" : beacon.uuid);
                bea.putString("major", "" + beacon.major); // maybe we should process the '0xFFFF'
                bea.putString("minor", "" + beacon.minor); // maybe we should process the '0xFFFF'
                bea.putString("deviceName", beacon.deviceName == null ? "" : beacon.deviceName);
                bea.putString("firmwareVersion", beacon.firmwareVersion == null ? "" : beacon.firmwareVersion);
                bea.putString("measurePower", "" + beacon.rssi);
                bea.putInt("rssi", beacon.rssi); // rssi value to beacon
                bea.putString("macAddress", beacon.macAddress == null ? "" : beacon.macAddress);
                bea.putInt("modifyCount", beacon.modifyCount);
                bea.putInt("temperature", beacon.temperature);
                bea.putInt("lightIntensity", beacon.lightIntensity);
                bea.putInt("batteryLevel", beacon.batteryLevel);
                bea.putInt("deviceMode", beacon.deviceMode);
                beaconsArray.pushMap(bea);
            }
        } catch (Exception e) {

        }
        return beaconsArray;
    }
}
