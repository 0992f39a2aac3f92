/*
 * Exposes a LocationView to JavaScript under the name in RCT_CLASS. When the view finishes a
 * nearby POI search, the results become a "MAP_ADDRESS_LIST" device event whose "data" array holds
 * one map per place. JavaScript sets the view's position and flag either by sending a command or
 * through the "latlngAddress" prop. Both paths end in the same setInfo call on the target view.
 */
package com.brideria.cloud.map;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.brideria.androidlib.map.LocationView;
import com.brideria.androidlib.map.entitys.PoiObject;
import com.brideria.androidlib.map.interfaces.PoiSearchListener;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class BaiduMapViewPunchSetManager extends SimpleViewManager<LocationView> {

    public static final String RCT_CLASS = "GaiaAMapPunchSetView";

    /**
     * Each createViewInstance overwrites this, so it refers only to the most recently created
     * view; commands and props act on the root that React passes in instead.
     */
    private LocationView myMapView;

    @Override
    protected LocationView createViewInstance(@NonNull ThemedReactContext reactContext) {
        myMapView = new LocationView(reactContext.getBaseContext());
        myMapView.setNearbyPoiSearchCallback(new PoiSearchListener() {

            @Override
            public void onSearched(List<PoiObject> poiObjectList) {
                List reactNativeData = new ArrayList();
                for (int i = 0; i < poiObjectList.size(); i++) {
                    WritableMap poi = Arguments.createMap();
                    // Coordinates are sent as strings built by String.valueOf, so a latitude of
                    // 39.9 arrives in JavaScript as "39.9" and must be parsed there.
                    poi.putString("lat", String.valueOf(poiObjectList.get(i).lat));
                    poi.putString("lng", String.valueOf(poiObjectList.get(i).lng));
                    poi.putString("name", poiObjectList.get(i).name);
                    poi.putString("address", poiObjectList.get(i).address);
                    reactNativeData.add(poi);
                }
                WritableMap map = Arguments.createMap();
                map.putArray("data", Arguments.makeNativeArray(reactNativeData));
                // An empty result list still emits the event, with an empty "data" array.
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("MAP_ADDRESS_LIST", map);
            }
        });
        return myMapView.initView();
    }

    @Override
    public String getName() {
        return RCT_CLASS;
    }

    @Override
    public void receiveCommand(@NonNull LocationView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        // Expected array layout: index 0 is the flag, 1 the latitude, 2 the longitude, and an
        // optional key sits at index 3.
        Boolean flag = args.getBoolean(0);
        Double latitude = args.getDouble(1);
        Double longitude = args.getDouble(2);
        String currentKey="";
        // The key is read only when a fourth entry exists, so a three-element array is accepted.
        if (args.size() > 3) {
            currentKey = args.getString(3);
        }
        root.setInfo(flag, new LatLng(latitude, longitude));
    }

    @ReactProp(name = "latlngAddress")
    public void setlatlngAddress(LocationView root, ReadableMap locMap) {
        // "flag", "latitude" and "longitude" are required. A missing key or a wrong type throws,
        // the catch below discards the exception, and setInfo is not called, so the view keeps its
        // previous position.
        try {
            Boolean flag = locMap.getBoolean("flag");
            Double latitude = locMap.getDouble("latitude");
            Double longitude = locMap.getDouble("longitude");
            String currentKey="";
            if(locMap.hasKey("currentKey")){
                currentKey =locMap.getString("currentKey");
            }
            root.setInfo(flag, new LatLng(latitude, longitude));
        }catch (Exception e){

        }
    }
}
