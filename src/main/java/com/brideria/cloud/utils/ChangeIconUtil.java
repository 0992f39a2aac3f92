/*
 * Switches the launcher icon by disabling one activity alias and enabling another, chosen by index
 * from a fixed, ordered list of component names. The list is filled the first time getInstance
 * runs, and changeIcon indexes into it, so getInstance must be called with a context before any
 * icon change. The index of the active alias is kept in the app's shared preferences under
 * "previousType", read as 0 when unset.
 */
package com.brideria.cloud.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brideria.cloud.MainApplication;

import java.util.ArrayList;

public class ChangeIconUtil {
    private static ChangeIconUtil changeIconUtil;
    /**
     * A position in this list is the type number callers pass and the value saved in preferences;
     * its order matches the first fifteen entries of aliasList in Constants.
     */
    private static ArrayList<ComponentName> changeComponents = new ArrayList<>();
    private boolean isChangeIcon = false;
    
    /**
     * Components are added only when the instance is first created, so later calls neither
     * duplicate entries nor use their context.
     */
    public static ChangeIconUtil getInstance(Context mContext){
        // 单例模式
        if(changeIconUtil == null){
            changeIconUtil = new ChangeIconUtil();
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.DefaultActivity"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.ChineseNewYear"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.MayDay"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.NationalDay"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.TenYears"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.Christmas"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.NewYear"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.logo1"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.logo2"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.logo3"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.logo4"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.logo5"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.logo6"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.logo7"));
            changeComponents.add(new ComponentName(mContext, "com.brideria.cloud.logo8"));
        }
        return changeIconUtil;
    }
    
    public static void changeIcon(Context mContext, int type){
        SharedPreferences.Editor shareEdit = MainApplication.mSysPer.edit();
        PackageManager packageManager = mContext.getPackageManager();
        // With nothing saved yet, the previous type is 0, the first alias in the list.
        int previousType = MainApplication.mSysPer.getInt("previousType", 0);
        Log.d("ReactNativeJS","更换icon0： "+previousType);
        Log.d("ReactNativeJS","更换icon0： "+changeComponents.get(previousType).getClassName());
        Log.d("ReactNativeJS","更换icon1： "+type);
        Log.d("ReactNativeJS","更换icon1： "+changeComponents.get(type).getClassName());
        // disable the previously enabled icon alias
        packageManager.setComponentEnabledSetting(changeComponents.get(previousType), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // enable the selected icon alias
        packageManager.setComponentEnabledSetting(changeComponents.get(type), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Saving the new type lets the next call disable this alias. For example, going from 0 to
        // 7 disables the first alias, enables the logo1 alias and stores 7. If type equals the
        // saved type, the alias is disabled and then re-enabled, so it ends up enabled.
        shareEdit.putInt("previousType",type);
        shareEdit.commit();
    }
}
