/*
 * Extends Capacitor's BridgeWebViewClient to track the last app page and retry it when loading
 * fails. The page-start and page-finish callbacks record app URIs in activity.retryUri and set or
 * clear waitingForReload. Main-frame network errors, HTTP status 400 and above, and SSL errors for
 * the retry URI call MainActivity.scheduleReload instead of the default handling. Navigation
 * outside app hosts, or to a scheme other than http(s), goes to an external ACTION_VIEW intent.
 */
package app.nativebridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getcapacitor.BridgeWebViewClient;
import com.ralratia.app.MainActivity;

public final class MainWebViewClient extends BridgeWebViewClient {
    public final MainActivity activity;
    /**
     * One-element holder shared with the bridge classes; element 0 may be null and is checked
     * before use.
     */
    public final SwipeRefreshLayout[] layouts;

    public MainWebViewClient(MainActivity activity, com.getcapacitor.Bridge bridge, SwipeRefreshLayout[] layouts) {
        super(bridge);
        this.activity = activity;
        this.layouts = layouts;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        android.net.Uri loadedUri = MainActivity.parseUri(url);
        if (MainActivity.isAppUri(loadedUri)) {
            activity.retryUri = loadedUri;
        }
        // Cleared after every finished page, app or not.
        activity.waitingForReload = false;
        // Runs after every finished page, app or not.
        activity.injectColorScheme(view);
        SwipeRefreshLayout r = layouts[0];
        if (r != null) r.setRefreshing(false);
    }

    @Override
    public final void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        android.net.Uri loadedUri = MainActivity.parseUri(url);
        if (MainActivity.isAppUri(loadedUri)) {
            activity.retryUri = loadedUri;
            activity.waitingForReload = true;
            // A new app navigation starting clears any reloadScheduled flag.
            activity.reloadScheduled = false;
        } else {
            activity.waitingForReload = false;
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, android.webkit.WebResourceError err) {
        // Only main-frame failures for the retry URI are handled here; failures of sub-resources
        // and other URLs go to Capacitor's default handling.
        if (request != null
                && request.isForMainFrame()
                && activity.isRetryUri(request.getUrl())) {
            MainActivity.scheduleReload(activity, view);
            return;
        }
        super.onReceivedError(view, request, err);
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, android.webkit.WebResourceResponse errorResponse) {
        if (request != null
                && request.isForMainFrame()
                && activity.isRetryUri(request.getUrl())
                && errorResponse != null
                && errorResponse.getStatusCode() >= 400) {
            MainActivity.scheduleReload(activity, view);
            return;
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public final void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
        // Both branches cancel the handler, so a page with a rejected certificate never loads; a
        // retry is scheduled only when the SSL error is for the retry URI.
        boolean shouldRetry = false;
        if (error != null) {
            android.net.Uri sslUri = MainActivity.parseUri(error.getUrl());
            if (activity.isRetryUri(sslUri)) {
                shouldRetry = true;
            }
        }
        if (shouldRetry) {
            handler.cancel();
            MainActivity.scheduleReload(activity, view);
            return;
        }
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        android.net.Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        // Returning false lets the WebView load app-host http(s) pages itself; other hosts and
        // schemes such as tel or mailto are given to the system.
        if (("http".equals(scheme) || "https".equals(scheme))
                && MainActivity.isAppHost(uri.getHost())) {
            return false;
        }
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
            view.getContext().startActivity(intent);
        } catch (Exception ignored) {
        }
        return true;
    }
}
