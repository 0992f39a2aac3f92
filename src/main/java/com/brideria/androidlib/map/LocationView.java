/*
 * Wraps a map view in a FrameLayout that fills its parent, and reports the places found near a
 * chosen point. Call initView first: it creates the map and the geocoder that setInfo uses.
 * setInfo centres the map on the point, reverse-geocodes up to ten addresses around it into
 * PoiObjects, and passes the list to the listener.
 */
package com.brideria.androidlib.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.brideria.androidlib.map.entitys.PoiObject;
import com.brideria.androidlib.map.interfaces.PoiSearchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A map centred on a point, which looks up the places near that point.
 */
public class LocationView extends FrameLayout {

    private static final int MAX_NEARBY_PLACES = 10;

    private MapView mapView;
    private Geocoder geocoder;
    private PoiSearchListener nearbyPoiSearchListener;

    public LocationView(Context context) {
        super(context);
    }

    /**
     * setInfo needs the map and geocoder created here, so it must not run before this call;
     * returning this lets creation and setup chain.
     */
    public LocationView initView() {
        mapView = new MapView(getContext());
        geocoder = new Geocoder(getContext());
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public void setNearbyPoiSearchCallback(PoiSearchListener listener) {
        nearbyPoiSearchListener = listener;
    }

    /**
     * Moves the map to the point and hands the places near it to the listener.
     */
    public void setInfo(Boolean flag, LatLng latLng) {
        mapView.setCenter(latLng);
        List<PoiObject> places = new ArrayList<>();
        try {
            // Geocoding blocks the calling thread until the lookup returns, and it returns at most
            // MAX_NEARBY_PLACES addresses.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, MAX_NEARBY_PLACES);
            for (Address address : addresses) {
                PoiObject place = new PoiObject();
                place.lat = address.getLatitude();
                place.lng = address.getLongitude();
                place.name = address.getFeatureName();
                // getMaxAddressLineIndex() is -1 when an address has no lines, and in that case
                // the place gets an empty address instead of a lookup.
                place.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                places.add(place);
            }
        } catch (IOException e) {
            // A failed lookup is only logged; the listener still runs, with whatever places were
            // collected, which is none when the call itself failed.
            Log.e("LocationView", "nearby search failed", e);
        }
        // The listener receives the list on the same thread that called setInfo.
        if (nearbyPoiSearchListener != null) {
            nearbyPoiSearchListener.onSearched(places);
        }
    }
}
