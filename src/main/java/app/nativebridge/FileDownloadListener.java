/*
 * Handles WebView download requests by queueing them with the system DownloadManager into the
 * public Downloads folder. The WebView's cookies and the page's user agent go with the request.
 * When the service is unavailable or any step throws, the URL goes to activity.openExternalUrl
 * instead.
 */
package app.nativebridge;

import android.webkit.DownloadListener;

import com.ralratia.app.MainActivity;

public final class FileDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public FileDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        android.app.DownloadManager downloadManager = (android.app.DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            activity.openExternalUrl(url);
            return;
        }
        try {
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(android.net.Uri.parse(url));
            // DownloadManager makes its own HTTP request, so the WebView session cookies for this
            // URL are copied across by hand; without them, downloads that need a session would
            // fail.
            String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
            if (cookie != null && !cookie.isEmpty()) {
                request.addRequestHeader("Cookie", cookie);
            }
            if (userAgent != null && !userAgent.isEmpty()) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            // guessFileName works from Content-Disposition, the URL and the MIME type. The result
            // is both the notification title and the file name under Downloads.
            String filename = android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
            request.setTitle(filename);
            request.setDescription("Mengunduh file...");
            if (mimeType != null && !mimeType.isEmpty()) {
                request.setMimeType(mimeType);
            }
            // The notification stays visible while downloading and after completion.
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, filename);
            downloadManager.enqueue(request);
            android.widget.Toast.makeText(activity, "Unduhan dimulai...", android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
            // A bad URI or a refused destination falls back the same way as a missing service.
            activity.openExternalUrl(url);
        }
    }
}
