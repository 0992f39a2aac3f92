/*
 * POST counterpart of GetRequest. The caller sets headers, a body string and React Native
 * callbacks, then calls doPost. The base class reads the body through buildParams when Volley
 * writes the request. Results go back as strings unless silent is set.
 */
package com.brideria.cloud.http;

import com.facebook.react.bridge.Callback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PostRequest extends AbsJsonObjectRequest {
    private boolean silent = false;
    private Callback success, error;
    /**
     * Sent as given; null means a POST with no body.
     */
    private String body;
    private JSONObject headerObj = null;

    public void setHeaderObj(JSONObject headerObj) {
        this.headerObj = headerObj;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSuccessCallback(Callback callback) {
        success = callback;
    }

    public void setErrorCallback(Callback callback) {
        error = callback;
    }

    public PostRequest(String mUrl) {
        super(mUrl);
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * This is the only link between setBody and the bytes written; the base class encodes the
     * string with the platform default charset.
     */
    @Override
    public String buildParams() {
        return body;
    }
    /**
     * Builds the header map from headerObj the same way GetRequest does. A null headerObj yields
     * an empty map rather than null.
     */
    @Override
    public Map<String, String> getHeader() {//获取请求的headers
        Map<String, String> map = new HashMap<String, String>();
        if (headerObj != null) {
            try {
                for (Iterator iter = headerObj.keys(); iter.hasNext(); ) {//循环遍历到下一个元素
                    String key = (String) iter.next();//取到他的键
                    map.put(key, headerObj.getString(key));//通过键取得他的value
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!isSilent()) {
            // There is no null check here, so a success callback must be set before a non-silent
            // POST completes.
            success.invoke(response.toString());
        }
    }

    @Override
    public void onError(String response) {
        if (!isSilent()) {
            if (error != null) {
                error.invoke(response);
            }
        }
    }
}
