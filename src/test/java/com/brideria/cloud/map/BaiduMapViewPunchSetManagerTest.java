/*
 * Checks that the map view manager recentres its map and emits a MAP_ADDRESS_LIST event, both for
 * the "latlngAddress" property and for command 1. The view's private geocoder is reached by
 * reflection, and its Robolectric shadow is given a fixed address list, so the places in each
 * event are known ahead of time. Each call adds at most one event to the harness, and the test
 * reads those events back by position.
 */
package com.brideria.cloud.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.map.MapView;
import com.brideria.androidlib.map.LocationView;
import com.brideria.cloud.AppHarness;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapViewPunchSetManagerTest {

    @Test
    public void latlngAddressAndCommandMoveTheMapAndListNearbyPlaces() throws Exception {
        AppHarness app = new AppHarness();
        // The manager is looked up by the registered name "GaiaAMapPunchSetView", not by its class
        // name. The view it creates holds the MapView as its first child.
        BaiduMapViewPunchSetManager manager = app.viewManager("GaiaAMapPunchSetView");
        LocationView view = manager.createView(app.themedContext());
        MapView map = (MapView) view.getChildAt(0);
        // The geocoder is a private field, so reflection is the only way to reach the instance
        // whose shadow controls what getFromLocation returns.
        Field geocoderField = LocationView.class.getDeclaredField("geocoder");
        geocoderField.setAccessible(true);
        Geocoder geocoder = (Geocoder) geocoderField.get(view);
        Address office = new Address(Locale.CHINA);
        office.setLatitude(31.2304);
        office.setLongitude(121.4737);
        office.setFeatureName("人民广场");
        office.setAddressLine(0, "上海市黄浦区人民大道");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(office));

        Map<String, Object> location = new HashMap<>();
        location.put("flag", true);
        location.put("latitude", 31.23);
        location.put("longitude", 121.47);
        // With flag true and both coordinates present, the map centre is set to exactly 31.23
        // (zero tolerance), and one event lists the geocoded place.
        manager.updateProperty(view, "latlngAddress", new WritableNativeMap(location));
        assertEquals(31.23, map.getCenter().latitude, 0);
        ReadableArray data = ((ReadableMap) app.eventData("MAP_ADDRESS_LIST").get(0)).getArray("data");
        assertEquals(1, data.size());
        // The lat and lng strings come from the geocoded Address (31.2304, 121.4737), not from the
        // point that was passed in (31.23, 121.47).
        assertEquals("31.2304", data.getMap(0).getString("lat"));
        assertEquals("121.4737", data.getMap(0).getString("lng"));
        assertEquals("人民广场", data.getMap(0).getString("name"));
        assertEquals("上海市黄浦区人民大道", data.getMap(0).getString("address"));

        // Removing latitude leaves an incomplete point, and the count of one below shows that no
        // second event is sent.
        location.remove("latitude");
        manager.updateProperty(view, "latlngAddress", new WritableNativeMap(location));
        assertEquals(1, app.eventData("MAP_ADDRESS_LIST").size());

        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        // Command 1 takes its arguments by position. Index 2 (114.3) becomes the centre longitude,
        // so it carries the same data as the map property.
        manager.receiveCommand(view, 1, new WritableNativeArray(Arrays.asList(false, 30.5, 114.3, "key")));
        assertEquals(114.3, map.getCenter().longitude, 0);
        List<Object> events = app.eventData("MAP_ADDRESS_LIST");
        // An empty geocoder result still produces an event, here the second one, whose data array
        // is empty rather than missing.
        assertEquals(0, ((ReadableMap) events.get(1)).getArray("data").size());
    }
}
