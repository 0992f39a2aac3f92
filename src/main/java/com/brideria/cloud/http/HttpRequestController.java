/*
 * Holds the process-wide Volley RequestQueue for ordinary requests; getController creates it
 * lazily and a static field holds it. Its HTTP stack uses a TLS socket factory wrapped in
 * Tls12SocketFactory, which is also installed as HttpsURLConnection's default for the whole
 * process. Requests are queued with addRequest and can be cancelled by tag. destroy stops the
 * queue and clears the singleton, so the next getController builds a new one.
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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequestController {

    private static HttpRequestController mController;

    private RequestQueue mRequestQueue;

    public HttpRequestController() {
        // Assigned before the queue is built, so the static field points at this object even when
        // a controller is made with new rather than through getController.
        mController = this;
        try {
            mRequestQueue = Volley.newRequestQueue(MainApplication.application, new HurlStack(null, createSslSocketFactory()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRequestQueue.start();
    }

    /**
     * Creation is locked on the class, so that concurrent first callers build a single controller.
     */
    public static HttpRequestController getController() {
        synchronized (HttpRequestController.class) {
            if (mController == null) {
                mController = new HttpRequestController();
            }
        }
        return mController;
    }

    /**
     * Builds the factory from a TLS context with default key material and trust, then wraps and
     * returns it. Setting the HttpsURLConnection default also affects every connection in the
     * process that does not set its own factory.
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
     * An empty tag cancels nothing. Matching ignores case, so "Login" also cancels requests tagged
     * "login". Each queued request's tag is cast to String.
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
     * Once the queue is cleared, addRequest and cacelRequest on this instance do nothing.
     */
    public void destroy() {
        mController = null;
        mRequestQueue.stop();
        mRequestQueue = null;
    }

}
