/*
 * Second Volley queue. AbsJsonObjectRequest.doPost uses it only for requests tagged
 * getNewLoginURL, so those are queued apart from the main controller's traffic. It is built the
 * same way as HttpRequestController: a lazy singleton with its own HurlStack over a TLS factory
 * wrapped in Tls12SocketFactory. Building it also installs its factory as HttpsURLConnection's
 * default, replacing the one any earlier controller set.
 */
package com.brideria.cloud.http;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brideria.cloud.MainApplication;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.PriorityBlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequestControllerLogin {

    private static HttpRequestControllerLogin mController;

    private PriorityBlockingQueue newRequestQueue;

    public HttpRequestControllerLogin() {
        // Set before the queue is built, so the static field refers to this object even if it was
        // made with new directly.
        mController = this;
        try {
            mRequestQueue = Volley.newRequestQueue(MainApplication.application, new HurlStack(null, createSslSocketFactory()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRequestQueue.start();
    }

    /**
     * Locked on this class, separately from the main controller, so the two singletons are created
     * independently.
     */
    public static HttpRequestControllerLogin getController() {
        synchronized (HttpRequestControllerLogin.class) {
            if (mController == null) {
                mController = new HttpRequestControllerLogin();
            }
        }
        return mController;
    }

    private RequestQueue mRequestQueue;


    /**
     * Repeats the main controller's setup, so this queue gets its own wrapped factory object.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate validation applies
            ctx.init(null, null, new SecureRandom());
            ssfFactory = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        final SSLSocketFactory tlsSafeFactory = new Tls12SocketFactory(ssfFactory);
        HttpsURLConnection.setDefaultSSLSocketFactory(tlsSafeFactory);

        return tlsSafeFactory;
    }

    public void addRequest(final Request request) {
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Cancels only requests on the login queue, by case-insensitive tag match; an empty tag is
     * ignored.
     */
    public void cacelRequest(final String tag) {
        if (mRequestQueue != null && !tag.equals("")) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return ((String) request.getTag()).equalsIgnoreCase(tag);
                }
            });
        }
    }

    /**
     * Clears the singleton first, so a later getController call builds a fresh queue.
     */
    public void destroy() {
        mController = null;
        mRequestQueue.stop();
        mRequestQueue = null;
    }
}
