/*
 * Wraps a Volley JsonObjectRequest so that subclasses supply the headers, an optional body and two
 * result handlers. doGet or doPost first checks connectivity through NetModule. With no network,
 * the request reports a no-net error straight away and sends nothing. Otherwise it builds an
 * uncached, single-attempt request whose headers come from getHeader() and, for POST, whose body
 * comes from buildParams(), then queues it on a shared controller. Volley's reply reaches
 * onSuccess through SuccessListener, and failures reach onError as a JSON string built by
 * getErrorMessage.
 */
package com.brideria.cloud.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsJsonObjectRequest {
    /**
     * Per-attempt timeout in milliseconds. It is read only when doGet or doPost builds the retry
     * policy, so a change affects only requests sent afterwards.
     */
    private int initialTimeoutMs = 10000;
    private String mUrl = null;
    private SuccessListener mSuccessListener = new SuccessListener();
    /**
     * Both listeners are inner-class objects with no state of their own; they only forward
     * Volley's callbacks to this object's handlers.
     */
    private MyErrorListener mErrorListener = new MyErrorListener();

    public AbsJsonObjectRequest(String url) {
        mUrl = url;
    }

    public abstract void onSuccess(JSONObject response);

    public abstract void onError(String response);

    //获取请求的headers
    public abstract Map<String, String> getHeader();

    public void setInitialTimeoutMs(int initialTimeoutMs) {
        this.initialTimeoutMs = initialTimeoutMs;
    }

    public int getInitialTimeoutMs() {
        return initialTimeoutMs;
    }

    /**
     * Only -18 produces output, and onError then receives {"errorCode":10000,"errorInfo":""}. Any
     * other value is ignored.
     */
    public void onNetError(int error) {
        switch (error) {
            case -18:
                JSONObject errornetObject = new JSONObject();
                try {
                    errornetObject.put("errorCode", RequestConstance.ErrorCode.CODE_NO_NET);
                    errornetObject.put("errorInfo", "");
                    onError(errornetObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tag is attached to the request so that cacelRequest on the same controller can drop it
     * later by that name.
     */
    public void doGet(String tag) {
        if (!NetModule.getModule().isAvailable()) {
            onNetError(-18);
            return;
        }
        mSuccessListener = new SuccessListener();
        mErrorListener = new MyErrorListener();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                mUrl, null, mSuccessListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeader();
            }
        };
        request.setShouldCache(false);
        request.setTag(tag);
        // With zero retries, each request gets one attempt lasting up to the timeout, 10000 ms by
        // default. The 1.0 backoff multiplier has no effect when there are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(getInitialTimeoutMs(), 0, 1.0f));
        HttpRequestController.getController().addRequest(request);
    }

    /**
     * Returns no body by default; PostRequest overrides it. It is called from getBody when Volley
     * writes the POST.
     */
    public String buildParams() {
        return null;
    }


    /**
     * Unlike doGet, this reuses the listeners created with the object. tag must be non-null, since
     * it is compared with equals below.
     */
    public void doPost(String tag) {
        if (!NetModule.getModule().isAvailable()) {
            onNetError(-18);
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                mUrl, null, mSuccessListener, mErrorListener) {

            @Override
            public byte[] getBody() {
                String bodyStr = buildParams();
                if (bodyStr != null) {
                    // Encoded with the platform default charset. A null result sends a POST with
                    // no body.
                    return bodyStr.getBytes();
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeader();
            }
        };
        request.setShouldCache(false);
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(getInitialTimeoutMs(), 0, 1.0f));
        // Only the exact tag "getNewLoginURL" goes to the separate login queue. Every other POST,
        // and every GET, shares the main queue.
        if (tag.equals("getNewLoginURL")) {
            HttpRequestControllerLogin.getController().addRequest(request);

        } else {
            HttpRequestController.getController().addRequest(request);
        }
    }

    /**
     * Maps a Volley failure to a JSON string for onError. NoConnectionError gives code 10000 and
     * TimeoutError gives 10001, e.g. {"errorCode":10001,"errorInfo":"class
     * com.android.volley.TimeoutError"}, because errorInfo holds the error's Class and is written
     * through its toString.
     */
    private void getErrorMessage(Object error) {

        try {
            JSONObject errornetObject = new JSONObject();
            if (error instanceof NoConnectionError) {
                errornetObject.put("errorCode", RequestConstance.ErrorCode.CODE_NO_NET);
                errornetObject.put("errorInfo", error.getClass());
                onError(errornetObject.toString());
            } else if (error instanceof TimeoutError) {
                errornetObject.put("errorCode", RequestConstance.ErrorCode.CODE_TIMEOUT);
                errornetObject.put("errorInfo", error.getClass());
                onError(errornetObject.toString());
            } else {
                VolleyError errorRes = (VolleyError) error;
                NetworkResponse networkResponse = errorRes.networkResponse;
                // Kept as a string, e.g. "500", while the local codes above are numbers. A failure
                // with no response (a parse or URL error) gives "10002".
                String statusCode = String.valueOf(networkResponse != null ? networkResponse.statusCode : RequestConstance.ErrorCode.CODE_SERVER_ERROR);
                try {
                    // Copies errorMsg from a JSON error body when the server sent one. If the body
                    // is not JSON or lacks the key, that is logged and the error is still
                    // reported, without errorMsg.
                    if (networkResponse != null && networkResponse.data != null) {
                        JSONObject jsonObject = new JSONObject(new String(networkResponse.data));
                        errornetObject.put("errorMsg", jsonObject.getString("errorMsg"));
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.getMessage());
                }

                errornetObject.put("errorCode", statusCode);
                errornetObject.put("errorInfo", errorRes.getClass());
                onError(errornetObject.toString());

            }

        } catch (Exception e) {
        }

    }

    /**
     * Volley calls this with the parsed JSON body on the thread its queue delivers to, the main
     * thread for a queue from Volley.newRequestQueue.
     */
    private class SuccessListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            onSuccess(response);
        }
    }

    private class MyErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            getErrorMessage(error);
        }
    }
}
