// Stand-in for React Native's WritableNativeArray: holds plain Java values.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    public WritableNativeArray() {
    }

    public WritableNativeArray(List<?> values) {
        this.values.addAll(values);
    }

    /**
     * Returns the live backing list with nested maps and arrays left as they are; React Native's
     * gives a new list with those converted to HashMap and ArrayList.
     */
    public List<Object> toArrayList() {
        return values;
    }

    @Override public int size() { return values.size(); }
    @Override public String getString(int index) { return (String) values.get(index); }
    @Override public boolean getBoolean(int index) { return (Boolean) values.get(index); }
    @Override public double getDouble(int index) { return ((Number) values.get(index)).doubleValue(); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
    @Override public void pushMap(ReadableMap map) { values.add(map); }

    @Override
    public String toString() {
        return toJson(this).toString();
    }

    static Object toJson(Object value) {
        if (value instanceof WritableNativeMap) {
            return WritableNativeMap.toJsonObject((WritableNativeMap) value);
        }
        if (value instanceof WritableNativeArray) {
            JSONArray array = new JSONArray();
            for (Object item : ((WritableNativeArray) value).values) {
                array.put(toJson(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
