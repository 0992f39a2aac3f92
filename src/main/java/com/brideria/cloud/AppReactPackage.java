/*
 * Supplies React Native with the app's two native modules, for media and permissions, and the two
 * view managers behind its web views. Each call builds new instances. Only the modules receive the
 * React context; the view managers are built without one. MainApplication.getPackages lists this
 * package first.
 */
package com.brideria.cloud;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.brideria.cloud.BridgeWebview.RNBridgeWebManager;
import com.brideria.cloud.BridgeWebview.RektecAIWebManager;
import com.brideria.cloud.media.RNMediaModule;
import com.brideria.cloud.permission.PermissionManagerModule;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's own native modules and view managers with React Native.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // Arrays.asList returns a fixed-size list, so adding or removing entries from it throws.
        return Arrays.<NativeModule>asList(
                new RNMediaModule(reactApplicationContext),
                new PermissionManagerModule(reactApplicationContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Arrays.<ViewManager>asList(
                new RNBridgeWebManager(),
                new RektecAIWebManager()
        );
    }
}
