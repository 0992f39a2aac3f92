/*
 * Receives the URL of the page and the name of the bridge function for each logged call.
 */
package com.brideria.androidlib.log.interfaces;

public interface WebLogListener {
    void onLog(String url, String functionName);
}
