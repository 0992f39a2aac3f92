/*
 * Tests GetRequest, PostRequest and the shared request controller against a real local HttpServer,
 * along with NetModule's reading of connectivity and the trust manager. Before each test a server
 * starts on a free port and records each request's X-Token header and body by path. It delays
 * /slow and answers /fail with status 500 and an errorMsg. Callbacks arrive through the main
 * looper, so await alternates draining that looper with short sleeps until a callback stores its
 * argument.
 */
package com.brideria.cloud.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brideria.cloud.MainApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    /**
     * Keys are the path plus " token" or " body". The map is concurrent because handlers run on
     * the server's pool threads while the test thread reads it.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // NetModule is set up before any request; the offline case and the network-type test query
        // it.
        NetModule.getModule().init();
        // Port 0 lets the system choose a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the /slow handler sleep without holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // String.valueOf turns a missing header into the text "null", because a
            // ConcurrentHashMap rejects null values.
            received.put(path + " token", String.valueOf(exchange.getRequestHeaders().getFirst("X-Token")));
            received.put(path + " body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/slow")) {
                // 1500 ms is far longer than the 300 ms timeout that the timeout case sets.
                sleep(1500);
            }
            boolean fail = path.equals("/fail");
            send(exchange, fail ? 500 : 200, fail ? "{\"errorMsg\":\"server down\"}" : "{\"path\":\"" + path + "\"}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostReachTheServerAndAnswerTheirCallbacks() throws Exception {
        GetRequest get = new GetRequest(base + "/user");
        get.setHeaderObj(new JSONObject("{\"X-Token\":\"abc\"}"));
        AtomicReference<Object> getAnswer = new AtomicReference<>();
        get.setSuccessCallback(args -> getAnswer.set(args[0]));
        get.doGet("user");
        // The server writes a plain slash but the success argument has it escaped as \/, so the
        // body is re-encoded as JSON before it reaches the callback.
        assertEquals("{\"path\":\"\\/user\"}", await(getAnswer));
        assertEquals("abc", received.get("/user token"));

        PostRequest post = new PostRequest(base + "/login");
        post.setBody("{\"name\":\"li\"}");
        AtomicReference<Object> postAnswer = new AtomicReference<>();
        post.setSuccessCallback(args -> postAnswer.set(args[0]));
        post.doPost("getNewLoginURL");
        // The test expects that cancelling the getNewLoginURL tag still leaves this request
        // answered, unlike the other tag below.
        HttpRequestController.getController().cacelRequest("getNewLoginURL");
        assertEquals("{\"path\":\"\\/login\"}", await(postAnswer));
        assertEquals("{\"name\":\"li\"}", received.get("/login body"));

        PostRequest cancelled = new PostRequest(base + "/other");
        AtomicReference<Object> cancelledAnswer = new AtomicReference<>();
        cancelled.setSuccessCallback(args -> cancelledAnswer.set(args[0]));
        cancelled.setErrorCallback(args -> cancelledAnswer.set(args[0]));
        cancelled.doPost("other");
        HttpRequestController.getController().cacelRequest("other");
        // Waiting 500 ms and then draining the looper gives a late callback time to run, so null
        // here means neither callback ran.
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cancelledAnswer.get());
    }

    @Test
    public void errorsGiveStatusWithErrorMsgTimeoutAndOffline() throws Exception {
        GetRequest failing = new GetRequest(base + "/fail");
        AtomicReference<Object> failure = new AtomicReference<>();
        failing.setErrorCallback(args -> failure.set(args[0]));
        failing.doGet("fail");
        // The error callback receives a JSON string whose errorCode is the HTTP status as text and
        // whose errorMsg is taken from the response body.
        JSONObject error = new JSONObject((String) await(failure));
        assertEquals("500", error.getString("errorCode"));
        assertEquals("server down", error.getString("errorMsg"));

        GetRequest slow = new GetRequest(base + "/slow");
        // The 300 ms initial timeout runs out long before the 1500 ms delay, which yields
        // CODE_TIMEOUT.
        slow.setInitialTimeoutMs(300);
        AtomicReference<Object> timeout = new AtomicReference<>();
        slow.setErrorCallback(args -> timeout.set(args[0]));
        slow.doGet("slow");
        assertEquals(RequestConstance.ErrorCode.CODE_TIMEOUT, new JSONObject((String) await(timeout)).getInt("errorCode"));

        // A URL without a scheme never reaches the server, and its error code is 10002.
        GetRequest badUrl = new GetRequest("no-scheme/user");
        AtomicReference<Object> noResponse = new AtomicReference<>();
        badUrl.setErrorCallback(args -> noResponse.set(args[0]));
        badUrl.doGet("bad");
        assertEquals("10002", new JSONObject((String) await(noResponse)).getString("errorCode"));

        shadowOf(connectivity()).setActiveNetworkInfo(null);
        AtomicReference<Object> offline = new AtomicReference<>();
        PostRequest post = new PostRequest(base + "/user");
        post.setErrorCallback(args -> offline.set(args[0]));
        post.doPost("user");
        // With no active network the error is already set when doPost returns, so offline is read
        // directly without await.
        assertEquals(RequestConstance.ErrorCode.CODE_NO_NET, new JSONObject((String) offline.get()).getInt("errorCode"));
    }

    @Test
    public void trustManagerRefusesASelfSignedServerCertificate() throws Exception {
        // The certificate text is MIME Base64, decoded to DER and parsed by the standard X.509
        // factory.
        X509Certificate selfSigned = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(SELF_SIGNED)));
        // checkServerTrusted must throw CertificateException for a chain made of only this
        // self-signed certificate.
        assertThrows(CertificateException.class, () -> new SsX509TrustManager().checkServerTrusted(
                new X509Certificate[]{selfSigned}, "ECDHE_ECDSA"));
    }

    /** CN=forged.example, signed by its own key. */
    private static final String SELF_SIGNED = "MIIBSjCB8aADAgECAghBzLIkOAyFnzAKBggqhkjOPQQDAjAZMRcwFQYDVQQDEw5m"
            + "b3JnZWQuZXhhbXBsZTAgFw0yNjEyMTUyMDI4MTFaGA8yMTI2MTEyMTIwMjgxMVow"
            + "GTEXMBUGA1UEAxMOZm9yZ2VkLmV4YW1wbGUwWTATBgcqhkjOPQIBBggqhkjOPQMB"
            + "BwNCAATx0HLczYxEHPwrQ9W15uFnx6Y44idcCGsgAw6gwZoyh739VAmN9YnMs4qW"
            + "vvrxrv12u6jQMfiSoISIWwSqKtgvoyEwHzAdBgNVHQ4EFgQU9rCs2pMld3f62hQd"
            + "OixF+6XvX58wCgYIKoZIzj0EAwIDSAAwRQIgX+OZNzRP9it4BXEQrr7rxA1YHMLK"
            + "9OOaGfyBHJceY40CIQDGlaxnR0sqY9UmzL1/mwq8sMLo0IgFlfgv9CWeKBfJ6A==";

    @Test
    public void netModuleFollowsTheActiveNetwork() {
        ConnectivityManager manager = connectivity();
        // A connected Wi-Fi network must count as available, as Wi-Fi, and not as mobile.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetModule.getModule().isAvailable());
        assertTrue(NetModule.getModule().isWifiType());
        assertFalse(NetModule.getModule().isMobileType());

        // Disconnecting Wi-Fi and connecting mobile flips both type answers.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(NetModule.getModule().isWifiType());
        assertTrue(NetModule.getModule().isMobileType());

        // Clearing the active network makes isAvailable false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetModule.getModule().isAvailable());
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) MainApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Polls up to 250 times at 20 ms (about five seconds), draining the main looper so that posted
     * callbacks run; returns null if nothing arrived.
     */
    private static Object await(AtomicReference<Object> answer) {
        for (int i = 0; i < 250 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        return answer.get();
    }

    /**
     * The content length is the UTF-8 byte count, not the string length, and closing the body
     * stream ends the exchange.
     */
    private static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Restores the interrupt flag instead of losing it, so this can be called inside the server
     * handler, which cannot throw InterruptedException.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
