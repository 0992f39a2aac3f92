/*
 * Publishes the running Application and its private "SysPer" preferences through static fields set
 * in onCreate. Other classes, such as RecognizeInfo, can then reach them without a Context. Both
 * fields stay null until onCreate runs.
 */
package com.brideria.cloud;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.ReactPackage;
import com.brideria.cloud.map.BaiduMapReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application {

    public static MainApplication application;
    public static SharedPreferences mSysPer;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        mSysPer = getSharedPreferences("SysPer", Context.MODE_PRIVATE);
    }

    /**
     * The packages React Native asks for their native modules and view managers.
     */
    public List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new AppReactPackage(),
                new BaiduMapReactPackage()
        );
    }
}
