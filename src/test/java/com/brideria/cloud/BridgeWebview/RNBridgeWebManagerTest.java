/*
 * Exercises the React Native view manager that owns a bridge web view, using GaiaWebViewHarness
 * for the manager, the view, the page shadow and the recorded app events. The first test follows a
 * source prop through cookie setup and page load. It then runs the numbered commands for going
 * back and for returning the view to BridgeWebViewPool, and checks that a changed engine setting
 * yields a different implementation. The second test sends bridge calls as the page would. Each
 * call must turn into an app event plus one WEBLOG entry, and calls that carry a callback id are
 * answered through window.GaiaBridge.onCallback.
 */
package com.brideria.cloud.BridgeWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brideria.androidlib.webview.AndroidBridgeWebViewImpl;
import com.brideria.androidlib.webview.BridgeWebView;
import com.brideria.androidlib.webview.BridgeWebViewPool;
import com.brideria.androidlib.webview.TencentBridgeWebViewImpl;
import com.brideria.androidlib.webview.WebViewEngine;
import com.brideria.cloud.MainApplication;
import com.brideria.cloud.utils.DesUtil;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNBridgeWebManagerTest {

    /**
     * Builds one cookie entry in the shape the source prop carries; only name, value and the
     * encrypt flag vary. The fixed key is reused later to compute the expected encrypted value.
     */
    private static WritableNativeMap cookie(String name, String value, boolean encrypt) {
        Map<String, Object> cookie = new HashMap<>();
        cookie.put("url", "https://h5.brideria.com");
        cookie.put("cookieName", name);
        cookie.put("cookieValue", value);
        cookie.put("domain", "h5.brideria.com");
        cookie.put("encryptKey", "k3y-8byt");
        cookie.put("algorithm", 1);
        cookie.put("isNeedEncrypt", encrypt);
        return new WritableNativeMap(cookie);
    }

    @Test
    public void sourceSetsCookiesThenLoadsAndTheViewReturnsToThePool() {
        GaiaWebViewHarness web = new GaiaWebViewHarness();
        // With the harness's default engine setting the view holds the Tencent implementation; the
        // end of this test changes that setting.
        assertTrue(web.view.getBridgeWebView() instanceof TencentBridgeWebViewImpl);
        Map<String, Object> source = new HashMap<>();
        source.put("cookie", new WritableNativeArray(Arrays.asList(cookie("lang", "zh", false), cookie("token", "secret", true))));
        source.put("htmlString", "https://h5.brideria.com/index.html");
        web.manager.updateProperty(web.view, "source", new WritableNativeMap(source));

        String cookies = android.webkit.CookieManager.getInstance().getCookie("h5.brideria.com");
        assertTrue(cookies, cookies.contains("lang=zh"));
        // An encrypted cookie is stored as DesUtil's output for its value and its own encryptKey,
        // so the expectation is recomputed rather than written out.
        assertTrue(cookies, cookies.contains("token=" + new DesUtil().encrypt("secret", "k3y-8byt")));
        assertEquals("https://h5.brideria.com/index.html", web.page().getLastLoadedUrl());

        // With an empty history, command 2 calls no goBack and emits one CLOSE_WEBVIEW event
        // instead; after two history entries the same command calls goBack once.
        web.manager.receiveCommand(web.view, 2, null);
        assertEquals(0, web.page().getGoBackInvocations());
        assertEquals(1, web.app.eventData("CLOSE_WEBVIEW").size());
        web.page().pushEntryToHistory("https://h5.brideria.com/index.html");
        web.page().pushEntryToHistory("https://h5.brideria.com/next.html");
        web.manager.receiveCommand(web.view, 2, null);
        assertEquals(1, web.page().getGoBackInvocations());

        // Command 1 hands the view back to the pool, so the next pool request for the same engine
        // returns that very instance.
        web.manager.receiveCommand(web.view, 1, null);
        assertSame(web.view, BridgeWebViewPool.getInstance().getWebView(web.app.activity, WebViewEngine.TENCENT));

        // commit, unlike apply, writes the setting before createView reads it. With the value 1
        // the manager builds a new system WebView implementation instead of the pooled view.
        MainApplication.application.getSharedPreferences("androidlib_settings", Context.MODE_PRIVATE)
                .edit().putInt("webengine", 1).commit();
        BridgeWebView system = web.manager.createView(web.app.themedContext());
        assertTrue(system.getBridgeWebView() instanceof AndroidBridgeWebViewImpl);
        assertNotSame(web.view, system);
    }

    @Test
    public void pageCallsBecomeEventsAndAnswersReachThePage() {
        GaiaWebViewHarness web = new GaiaWebViewHarness();
        // The userinfo strings stored here are what getUserInfo and getUserInfoByProdLine later
        // return to the page.
        web.manager.updateProperty(web.view, "userInfo", new WritableNativeMap(Collections.singletonMap("userinfo", "{\"name\":\"李\"}")));
        web.manager.updateProperty(web.view, "userInfoByProdLine",
                new WritableNativeMap(Collections.singletonMap("userInfoByProdLine", "{\"line\":\"crm\"}")));

        web.call("setTitle", "{\"title\":\"订单\"}", null);
        // A setTitle call without a title emits no setWebViewTitle event, so that event list holds
        // only the first title.
        web.call("setTitle", "{}", null);
        web.call("setTitleRight", "{\"title\":\"保存\",\"icon\":\"save\"}", null);
        web.call("cancelTitleRight", null, null);
        web.call("closeWebView", null, null);
        web.call("openNewWebView", "{\"title\":\"详情\",\"url\":\"https://h5.brideria.com/d\"}", null);
        web.call("commonFuc", "{\"type\":\"scan\"}", null);
        // rotateScreen and setTopBar pass callback ids and so are answered on the page; the other
        // calls pass null and get no onCallback.
        web.call("rotateScreen", null, "7");
        web.call("setTopBar", "{\"flag\":1}", "8");
        assertEquals(Collections.singletonList("订单"), web.app.eventData("setWebViewTitle"));
        assertEquals("保存", ((ReadableMap) web.app.eventData("setWebViewTitleRight").get(0)).getString("title"));
        assertEquals(1, web.app.eventData("cancelWebViewTitleRight").size());
        assertEquals(1, web.app.eventData("CLOSE_WEBVIEW").size());
        assertEquals(1, web.app.eventData("OPEN_NEW_WEBVIEW").size());
        assertEquals(Collections.singletonList("{\"type\":\"scan\"}"), web.app.eventData("commonFuc"));
        assertEquals(1, web.app.eventData("rotateScreen").size());
        assertEquals(Collections.singletonList(1), web.app.eventData("setTopBar"));
        // Every bridge call adds one WEBLOG entry, so nine calls give nine entries, and entry 8
        // names the last call.
        assertEquals(9, web.app.eventData("WEBLOG").size());
        assertEquals("setTopBar", ((ReadableMap) web.app.eventData("WEBLOG").get(8)).getString("functionname"));
        assertEquals("window.GaiaBridge && window.GaiaBridge.onCallback(\"8\",\"success\",\"\")", web.page().getLastEvaluatedJavascript());

        // With isBase64 0 the stored JSON is returned unchanged, escaped inside the JavaScript
        // string literal; with 1 it is Base64-encoded first.
        web.call("getUserInfo", "{\"isBase64\":0}", "1");
        assertEquals("window.GaiaBridge && window.GaiaBridge.onCallback(\"1\",\"success\",\"{\\\"name\\\":\\\"李\\\"}\")",
                web.page().getLastEvaluatedJavascript());
        web.call("getUserInfoByProdLine", "{\"isBase64\":1}", "2");
        String base64 = Base64.getEncoder().encodeToString("{\"line\":\"crm\"}".getBytes());
        assertEquals("window.GaiaBridge && window.GaiaBridge.onCallback(\"2\",\"success\",\"" + base64 + "\")",
                web.page().getLastEvaluatedJavascript());

        // The two user-info calls and this malformed commonFuc each add a WEBLOG entry, taking the
        // count from 9 to 12, so a bad payload is still logged.
        web.call("commonFuc", "{bad json", null);
        assertEquals(12, web.app.eventData("WEBLOG").size());
        // A malformed payload on a call with a callback id still answers the page, with the error
        // status, instead of leaving the callback pending.
        web.call("getUserInfo", "{bad json", "3");
        assertTrue(web.page().getLastEvaluatedJavascript().startsWith("window.GaiaBridge && window.GaiaBridge.onCallback(\"3\",\"error\","));

        // The message script reaches the page only after the main looper runs, so the looper is
        // drained before the last evaluated script is read.
        web.view.sendMessageToH5("rightButtonAction", "");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("window.GaiaBridge && window.GaiaBridge.onMessage(\"rightButtonAction\",\"\")", web.page().getLastEvaluatedJavascript());
    }
}
