/*
 * Receives the page's current address from a WebView script call and loads the target URL only
 * when the WebView is not already showing it. Both addresses are reduced to scheme, host and path
 * and compared case-insensitively with any trailing slash dropped, so a different query or
 * fragment alone does not cause a reload.
 */
package app.nativebridge;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.ralratia.app.MainActivity;

/** ValueCallback untuk membaca window.location.href di WebView; memuat URL bila halaman belum di sana. */
public final class CurrentUrlCallback implements ValueCallback<String> {
    public final MainActivity activity;
    public final String url;

    public CurrentUrlCallback(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onReceiveValue(String value) {
        String current = value;
        String retryUrl = this.url;
        // A missing result, or one of two characters or fewer such as an empty quoted string,
        // skips the comparison and always loads the URL.
        if (current != null && current.length() > 2) {
            if (current.startsWith("\"")) {
                // The script result arrives JSON-encoded, so a string comes wrapped in double
                // quotes; only those outer quotes are removed and escapes inside are left as they
                // are.
                current = current.substring(1, current.length() - 1);
            }
            boolean alreadyLoaded = false;
            if (retryUrl != null) {
                try {
                    Uri currentUri = Uri.parse(current);
                    Uri retryUri = Uri.parse(retryUrl);
                    String currentPath = currentUri.getScheme() + "://" + currentUri.getHost() + currentUri.getPath();
                    String retryPath = retryUri.getScheme() + "://" + retryUri.getHost() + retryUri.getPath();
                    if (currentPath.endsWith("/")) {
                        currentPath = currentPath.substring(0, currentPath.length() - 1);
                    }
                    if (retryPath.endsWith("/")) {
                        retryPath = retryPath.substring(0, retryPath.length() - 1);
                    }
                    alreadyLoaded = currentPath.equalsIgnoreCase(retryPath);
                } catch (Exception ignored) {
                }
            }
            if (alreadyLoaded) return;
        }
        activity.webView.loadUrl(retryUrl);
    }
}
