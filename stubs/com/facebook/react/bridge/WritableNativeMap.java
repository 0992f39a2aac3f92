// Stand-in for React Native's WritableNativeMap: holds plain Java values (String, Boolean, Number,
// maps and arrays of this package).
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public WritableNativeMap() {
    }

    public WritableNativeMap(Map<String, ?> values) {
        this.values.putAll(values);
    }

    /**
     * Returns the live backing map, so edits show in this object; React Native's returns a new
     * HashMap with nested maps and arrays converted.
     */
    public Map<String, Object> toHashMap() {
        return values;
    }

    @Override public boolean hasKey(String name) { return values.containsKey(name); }
    @Override public String getString(String name) { return (String) values.get(name); }
    @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
    @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
    @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
    @Override public void putString(String key, String value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }

    /** As React Native prints it: { NativeMap: <its JSON> }. */
    @Override
    public String toString() {
        return "{ NativeMap: " + WritableNativeArray.toJson(this) + " }";
    }

    static JSONObject toJsonObject(WritableNativeMap map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : map.values.entrySet()) {
                json.put(e.getKey(), WritableNativeArray.toJson(e.getValue()));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
