/*
 * Builds a live MainActivity through Robolectric and a ReactApplicationContext on it, then finds
 * native modules and view managers by name among the packages MainApplication returns. Field
 * initializers run in order, so the activity exists before the React context is made on it.
 * Emitted device events are stored as name and data pairs in arrival order, and eventData filters
 * them by name. answerPermissionRequest completes whatever permission request the app made last,
 * as granted, denied or cancelled.
 */
package com.brideria.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's part in tests: the running MainActivity, a React context on it, and the
 * modules and view managers that MainApplication's packages register. Emitted events are recorded.
 */
public class AppHarness {
    /**
     * setup() runs create, start and resume, so onCreate has already shown the splash dialog.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final ReactApplicationContext reactContext = new ReactApplicationContext(activity);
    public final List<Object[]> events = new ArrayList<>();

    public AppHarness() {
        // Marks the activity as resumed on the React context, so code asking that context for its
        // current activity gets this one.
        reactContext.onHostResume(activity);
        reactContext.addDeviceEventListener((name, data) -> events.add(new Object[]{name, data}));
    }

    /**
     * Answers the last permission request as Android does; no results is the answer to a cancelled request.
     */
    public void answerPermissionRequest(int... grantResults) {
        // Reads the request Robolectric recorded last; its permission names and request code are
        // echoed back in the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // For example, answerPermissionRequest(PackageManager.PERMISSION_DENIED) for one requested
        // name sends that name with result -1 and RESULT_OK. answerPermissionRequest() sends a
        // null intent with RESULT_CANCELED.
        Intent answer = grantResults.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grantResults);
        // Delivered the way the platform delivers permission results: as an activity result for
        // the internal requestPermissions caller. The activity's onRequestPermissionsResult then
        // runs, with empty arrays when the request was cancelled.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    public ThemedReactContext themedContext() {
        return new ThemedReactContext(reactContext, activity);
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // Asks every package to create its modules again on each call, so repeated lookups of
        // AppReactPackage's modules return different instances. The first name that matches wins.
        for (ReactPackage reactPackage : ((MainApplication) activity.getApplication()).getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                if (module.getName().equals(name)) {
                    return (T) module;
                }
            }
        }
        // Fails the test here when no package offers the name, instead of returning null to fail
        // later.
        throw new AssertionError("no module " + name);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewManager> T viewManager(String name) {
        // Works like module(): new managers on each call, and the first match by getName wins.
        for (ReactPackage reactPackage : ((MainApplication) activity.getApplication()).getPackages()) {
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                if (manager.getName().equals(name)) {
                    return (T) manager;
                }
            }
        }
        throw new AssertionError("no view manager " + name);
    }

    public List<Object> eventData(String name) {
        List<Object> data = new ArrayList<>();
        for (Object[] event : events) {
            if (event[0].equals(name)) {
                data.add(event[1]);
            }
        }
        return data;
    }
}
