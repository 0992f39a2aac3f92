/*
 * Checks the path from the page's download listener to the system DownloadManager and back. A
 * download started by the page must be enqueued with the site's cookies and the page's user agent
 * as request headers, titled from the content disposition. A completion broadcast for that
 * download id must then make the app open the file with a VIEW intent of the reported MIME type.
 */
package com.brideria.cloud.BridgeWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewFileDownloaderTest {

    @Test
    public void pageDownloadIsEnqueuedWithCookiesAndOpenedWhenComplete() {
        GaiaWebViewHarness web = new GaiaWebViewHarness();
        // The cookie is set for the download's host first, because the request is expected to
        // carry that host's CookieManager cookies in a Cookie header.
        android.webkit.CookieManager.getInstance().setCookie("https://h5.brideria.com", "token=abc");
        web.page().getDownloadListener().onDownloadStart("https://h5.brideria.com/files/report.pdf",
                "GaiaAgent/1.0", "attachment; filename=report.pdf", "application/pdf", 1024);

        DownloadManager manager = (DownloadManager) web.app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        assertEquals(1, shadowManager.getRequestCount());
        DownloadManager.Request request = shadowManager.getRequest(0);
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("Cookie", "token=abc")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "GaiaAgent/1.0")));
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());

        // The status is set before the broadcast so that the completion handler finds a successful
        // download under id 0, the id the broadcast gives for the single enqueued request.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        web.app.activity.getApplicationContext().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ShadowLooper.idleMainLooper();
        // The VIEW intent is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        Intent opened = shadowOf(web.app.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
    }
}
