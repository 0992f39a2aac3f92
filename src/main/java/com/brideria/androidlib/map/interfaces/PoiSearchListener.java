/*
 * Receives the places LocationView found near a point, possibly as an empty list.
 */
package com.brideria.androidlib.map.interfaces;

import com.brideria.androidlib.map.entitys.PoiObject;

import java.util.List;

public interface PoiSearchListener {
    void onSearched(List<PoiObject> poiObjectList);
}
