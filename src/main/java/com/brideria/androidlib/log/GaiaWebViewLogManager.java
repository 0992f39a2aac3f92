/*
 * Forwards bridge calls from web pages to one app-wide listener. BridgeTiny calls log with the
 * page URL and function name for every call it dispatches, and the app installs the receiver with
 * setCallback. The single instance is created lazily under a class lock; with no callback set, log
 * does nothing.
 */
package com.brideria.androidlib.log;

import com.brideria.androidlib.log.interfaces.WebLogListener;

/**
 * Tells the app of each bridge call a page makes: the page's URL and the function it called.
 */
public class GaiaWebViewLogManager {

    private static GaiaWebViewLogManager manager;

    /**
     * Only one listener is kept; each setCallback replaces the previous one, and passing null
     * stops the logging.
     */
    private WebLogListener callback;

    private GaiaWebViewLogManager() {
    }

    public static GaiaWebViewLogManager getInstance() {
        synchronized (GaiaWebViewLogManager.class) {
            if (manager == null) {
                manager = new GaiaWebViewLogManager();
            }
            return manager;
        }
    }

    public void setCallback(WebLogListener callback) {
        this.callback = callback;
    }

    public void log(String url, String functionName) {
        if (callback != null) {
            callback.onLog(url, functionName);
        }
    }
}
