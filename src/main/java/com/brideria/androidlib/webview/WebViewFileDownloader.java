/*
 * Downloads a WebView attachment through the system DownloadManager into the public Downloads
 * folder and opens it when it finishes. download builds a request that carries the page's cookies
 * and user agent, enqueues it, and registers a one-shot receiver keyed to that download id. When
 * the download completes, the receiver unregisters itself and calls openDownloadedFile, which
 * checks the status, works out a MIME type and fires an ACTION_VIEW intent. Every failure ends in
 * a log entry or a toast, and no exception reaches the caller.
 */
package com.brideria.androidlib.webview;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

/**
 * 统一的 WebView 附件下载逻辑：系统下载管理器 + 下载完成自动打开。
 */
final class WebViewFileDownloader {

    private static final String TAG = "WebViewFileDownloader";

    private WebViewFileDownloader() {
        // Utility
    }

    /**
     * Does nothing but log when the context is null or the URL is empty.
     */
    static void download(Context context,
                         String url,
                         String cookies,
                         String userAgent,
                         String contentDisposition,
                         String mimeType) {
        if (context == null || TextUtils.isEmpty(url)) {
            Log.w(TAG, "download skipped: context or url is empty");
            return;
        }
        // Uses the application context so the receiver and the toasts outlive the calling
        // Activity.
        final Context appContext = context.getApplicationContext();
        try {
            DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager == null) {
                Log.w(TAG, "DownloadManager unavailable");
                return;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (!TextUtils.isEmpty(cookies)) {
                request.addRequestHeader("Cookie", cookies);
            }
            if (!TextUtils.isEmpty(userAgent)) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            // The guessed name is used as the notification title, as the file name in Downloads,
            // and later as the last MIME fallback.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            request.setTitle(fileName);
            request.setDescription("正在下载附件");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.allowScanningByMediaScanner();
            // The returned id is the only link between this request and its completion broadcast.
            final long downloadId = manager.enqueue(request);
            Toast.makeText(appContext, "开始下载附件…", Toast.LENGTH_SHORT).show();
            registerCompleteReceiver(appContext, manager, downloadId, mimeType, fileName);
        } catch (Exception e) {
            Log.e(TAG, "download attachment failed: " + e.getMessage(), e);
            Toast.makeText(appContext, "附件下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static void registerCompleteReceiver(final Context appContext,
                                                 final DownloadManager manager,
                                                 final long downloadId,
                                                 final String mimeType,
                                                 final String fileName) {
        // ACTION_DOWNLOAD_COMPLETE is sent for every download, so other ids are ignored. Each call
        // registers its own receiver, which removes itself only when its own id arrives.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                if (id != downloadId) {
                    return;
                }
                try {
                    // Exceptions are ignored so that a receiver that was already removed still
                    // goes on to open the file.
                    appContext.unregisterReceiver(this);
                } catch (Exception ignored) {
                }
                openDownloadedFile(appContext, manager, downloadId, mimeType, fileName);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13 the flag form is used; RECEIVER_EXPORTED lets the system
        // DownloadManager's broadcast reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    private static void openDownloadedFile(Context context,
                                           DownloadManager manager,
                                           long downloadId,
                                           String mimeType,
                                           String fileName) {
        Cursor cursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            cursor = manager.query(query);
            // If no row exists for the id, it returns without any message.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // A missing status column gives -1, which is treated as a failed download.
            int status = statusIndex >= 0 ? cursor.getInt(statusIndex) : -1;
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(context, "附件下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = manager.getUriForDownloadedFile(downloadId);
            if (uri == null) {
                return;
            }
            // The MIME type comes from the first source that is not empty: the caller's type, then
            // the DownloadManager's media type, then the file extension. For example, with an
            // empty type, an empty column and "Report.PDF", the extension lowercases to "pdf" and
            // is looked up in MimeTypeMap.
            String finalMime = mimeType;
            if (TextUtils.isEmpty(finalMime)) {
                int mediaTypeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
                if (mediaTypeIndex >= 0) {
                    finalMime = cursor.getString(mediaTypeIndex);
                }
            }
            if (TextUtils.isEmpty(finalMime)) {
                finalMime = guessMimeFromName(fileName);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // With no MIME type, only the Uri is set and the system resolves the viewer from the
            // content itself.
            if (TextUtils.isEmpty(finalMime)) {
                intent.setData(uri);
            } else {
                intent.setDataAndType(uri, finalMime);
            }
            // The read grant lets the viewer app open the content Uri, and NEW_TASK is needed
            // because this starts from an application context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "没有可打开该附件的应用", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "open downloaded file failed: " + e.getMessage(), e);
        } finally {
            // Closed on every path, including the early returns above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for an empty name or a name without an extension; the extension is lowercased
     * before the lookup.
     */
    private static String guessMimeFromName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }
}
