/*
 * Lazy singleton wrapping the system ConnectivityManager; the request classes use it to skip
 * sending when no network is up. The manager is fetched once from MainApplication.application,
 * which must be set before the first getModule call.
 */
package com.brideria.cloud.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brideria.cloud.MainApplication;

public class NetModule {
    private Context mContext;
    private ConnectivityManager manager;
    private static NetModule instance = null;

    public static NetModule getModule() {
        synchronized (NetModule.class) {
            if (instance == null) {
                instance = new NetModule();
            }
        }
        return instance;
    }

    private NetModule() {
        instance = this;
        init();
    }


    /**
     * Returns the fully qualified name, "com.brideria.cloud.http.NetModule".
     */
    public String getName() {
        return NetModule.class.getName();
    }

    public void init() {
        manager = (ConnectivityManager) MainApplication.application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /**
     * Having no active network counts as unavailable, so requests then fail at once with code
     * 10000.
     */
    public boolean isAvailable() {
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        return netInfo == null ? false : netInfo.isAvailable();
    }

    public boolean isWifiType() {
        NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * When Wi-Fi and mobile are both connected, this returns false, so at most one of isWifiType
     * and isMobileType is true.
     */
    public boolean isMobileType() {
        boolean bMobile = false;
        NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        bMobile = netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED;
        return bMobile && !isWifiType();
    }

    public void destroy() {
    }
}
