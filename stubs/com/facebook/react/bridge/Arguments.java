// Stand-in for React Native's Arguments (the real one loads React Native's Android-only native library).
package com.facebook.react.bridge;

import java.util.List;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableNativeArray makeNativeArray(List objects) {
        return new WritableNativeArray(objects);
    }
}
