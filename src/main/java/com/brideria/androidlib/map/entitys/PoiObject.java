/*
 * Describes one place found near a point: its coordinates, its name and its first address line.
 */
package com.brideria.androidlib.map.entitys;

/**
 * A place near a point: where it is, its name and its address.
 */
public class PoiObject {
    public double lat;
    public double lng;
    public String name;
    public String address;
}
