/*
 * Runs the app under Robolectric and drives it the way React Native would, with no JavaScript
 * engine. The test builds MainActivity and wraps it in a React context. It lists every native
 * module and view manager that MainApplication's packages create. Then, in the same order a script
 * would, it calls the permission module, creates the map and web views and sets their props.
 * Finally it attaches the map to the content view, runs the main looper and renders the decor view
 * to a PNG file.
 */
package com.brideria.cloud.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brideria.androidlib.webview.BridgeWebView;
import com.brideria.cloud.permission.PermissionManagerModule;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;

import com.brideria.cloud.MainActivity;
import com.brideria.cloud.MainApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric and does React Native's part: a React context on the running
 * MainActivity, the modules and view managers of MainApplication's packages, a few calls as
 * JavaScript makes them. Saves the main screen, with the map view on it, as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the window and content
        // view exist before anything is added to them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication application = (MainApplication) activity.getApplication();
        // One React context serves every package below; the modules and view managers are created
        // against it.
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        // Tells the context that the activity has resumed, so modules that work through the
        // current activity, such as the permission request, have one to use.
        reactContext.onHostResume(activity);
        // Every event a module emits is printed with its name and data, which makes the answers to
        // the calls below visible in the test output.
        reactContext.addDeviceEventListener((name, data) -> System.out.println("event " + name + ": " + data));
        // This pass only prints names. find asks the packages to create their modules and managers
        // again rather than reusing these lists.
        for (ReactPackage reactPackage : application.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                System.out.println("native module: " + module.getName());
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                System.out.println("view manager: " + manager.getName());
            }
        }

        // calls as JavaScript makes them
        NativeModule permissions = find(application, reactContext, "PermissionManager");
        ((PermissionManagerModule) permissions).requestCameraAndStorage(
                args -> System.out.println("requestCameraAndStorage answered " + args[0]));
        // View managers create their views from a themed context built on the React context and
        // the activity.
        ThemedReactContext viewContext = new ThemedReactContext(reactContext, activity);
        // The name must equal a manager's getName(); otherwise find throws
        // IllegalArgumentException with that name.
        ViewManager mapManager = find(application, reactContext, "GaiaAMapPunchSetView");
        View map = mapManager.createView(viewContext);
        // The map holds the keys a script would send in the latlngAddress prop: a flag plus
        // latitude and longitude as doubles.
        Map<String, Object> point = new HashMap<>();
        point.put("flag", true);
        point.put("latitude", 31.2304);
        point.put("longitude", 121.4737);
        // updateProperty applies the prop through the manager's prop setters, as a prop update
        // from JavaScript would.
        mapManager.updateProperty(map, "latlngAddress", new WritableNativeMap(point));
        ViewManager webManager = find(application, reactContext, "GaiaWebView");
        View web = webManager.createView(viewContext);
        // The source prop carries its page under the key htmlString.
        webManager.updateProperty(web, "source", new WritableNativeMap(Collections.singletonMap("htmlString", "about:blank")));
        // The cast requires GaiaWebView's manager to create a BridgeWebView; any other view type
        // throws ClassCastException here.
        System.out.println("GaiaWebView user agent: " + ((BridgeWebView) web).getUserAgent());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(map);
        // Runs the tasks queued on the main looper, including the layout of the newly added map,
        // so the decor view has its size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        // The decor view holds the whole window, including the content view the map was added to.
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException on a zero width or height, so the decor
        // view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen saved to target/main-screen.png");
    }

    /**
     * Returns the first module or view manager whose name matches. Packages are searched in
     * getPackages() order, and within each package the native modules come before the view
     * managers. The caller's variable decides T, and the unchecked cast fails only when the result
     * is used as the wrong type. No match throws IllegalArgumentException carrying the name.
     */
    @SuppressWarnings("unchecked")
    private static <T> T find(MainApplication application, ReactApplicationContext reactContext, String name) {
        for (ReactPackage reactPackage : application.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                if (module.getName().equals(name)) {
                    return (T) module;
                }
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                if (manager.getName().equals(name)) {
                    return (T) manager;
                }
            }
        }
        throw new IllegalArgumentException(name);
    }
}
