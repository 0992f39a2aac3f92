/*
 * Registers this module's single map view manager with React Native and adds no native modules.
 * The manager is built once in the constructor, so every createViewManagers call returns a list
 * holding that same instance.
 */
package com.brideria.cloud.map;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class BaiduMapReactPackage implements ReactPackage {

    private BaiduMapViewPunchSetManager baiduMapViewPunchSetManager;

    public BaiduMapReactPackage(){
        baiduMapViewPunchSetManager=new BaiduMapViewPunchSetManager();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        return Arrays.asList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Arrays.<ViewManager>asList(
            baiduMapViewPunchSetManager
        );
    }
}
