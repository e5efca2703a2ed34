package app.nativebridge;

import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralratia.app.MainActivity;

/**
 * Runnable posted by NativeBridge. Kind 8 colours the refresh spinner for the page's theme, kind 9
 * opens a URL outside the app, kind 10 retries the connection.
 */
public final class BridgeUiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public BridgeUiTask(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8 -> {
                boolean dark = "dark".equals(target);
                SwipeRefreshLayout layout = (SwipeRefreshLayout) value;
                layout.setProgressBackgroundColorSchemeColor(dark ? 0xFF1A1A19 : Color.WHITE);
                layout.setColorSchemeColors(dark ? 0xFFF4F5F4 : 0xFFD72833, dark ? 0xFFD72833 : 0xFFAC2029);
            }
            case 9 -> ((NativeBridge) target).activity.openExternalUrl((String) value);
            case 10 -> {
                MainActivity activity = ((NativeBridge) target).activity;
                WebView webView = (WebView) value;
                // The last app page is reloaded when there is one, else the start page.
                Uri last = activity.retryUri;
                webView.post(new TypedRunnable(activity, last != null, webView,
                        last != null ? last.toString() : MainActivity.START_URL));
            }
            default -> { }
        }
    }
}
