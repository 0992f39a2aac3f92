/*
 * Converts BeaconObj entries into React Native maps. null entries are dropped, major, minor and
 * rssi are carried as strings in some keys and as numbers in others, and unset text fields become
 * empty strings. The single-object overload follows the same rules and gives an empty list for
 * null.
 */
package com.brideria.cloud.utils;

import static org.junit.Assert.assertEquals;

import com.brideria.androidlib.beacon.entitys.BeaconObj;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import org.junit.Test;

import java.util.Arrays;

public class BeaconsG3UtilsTest {

    @Test
    public void rangingResponseListsEachBeaconWithTextsAndNumbers() {
        BeaconObj first = new BeaconObj();
        first.uuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
        first.major = 10;
        first.minor = 7;
        first.rssi = -60;
        first.batteryLevel = 90;
        BeaconObj second = new BeaconObj();
        second.macAddress = "AA:BB:CC:DD:EE:FF";

        // The null in the middle is skipped, so three inputs give two maps.
        WritableArray list = BeaconsG3Utils.createRangingResponse(Arrays.asList(first, null, second));
        assertEquals(2, list.size());
        ReadableMap map = list.getMap(0);
        assertEquals(first.uuid, map.getString("uuid"));
        assertEquals("10", map.getString("major"));
        assertEquals("7", map.getString("minor"));
        // measurePower holds the rssi value as text, "-60", while rssi itself is an int.
        assertEquals("-60", map.getString("measurePower"));
        assertEquals(-60, map.getInt("rssi"));
        assertEquals(90, map.getInt("batteryLevel"));
        // Text fields that were never set come back as "", not null.
        assertEquals("", map.getString("deviceName"));
        assertEquals("", list.getMap(1).getString("uuid"));
        assertEquals("AA:BB:CC:DD:EE:FF", list.getMap(1).getString("macAddress"));

        // A single beacon gives one entry, and a null beacon gives none.
        assertEquals(1, BeaconsG3Utils.createRangingResponse(second).size());
        assertEquals(0, BeaconsG3Utils.createRangingResponse((BeaconObj) null).size());
    }
}
