// Stand-in for React Native's ReactContext: holds the current activity that the host sets, and hands
// events emitted through RCTDeviceEventEmitter to the listeners the host registers, in place of JavaScript.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<RCTDeviceEventEmitter> listeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
        listeners.add(listener);
    }

    /**
     * The requested interface is ignored: this always returns an emitter that hands events to the
     * registered listeners, where React Native returns a proxy to that JavaScript module.
     */
    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        RCTDeviceEventEmitter emitter = (eventName, data) -> {
            for (RCTDeviceEventEmitter listener : listeners) {
                listener.emit(eventName, data);
            }
        };
        return (T) emitter;
    }
}
