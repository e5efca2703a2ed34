package androidx.activity;

import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.nativebridge.NativeBridge;
import app.nativebridge.TypedRunnable;

import com.ralratia.app.MainActivity;

/**
 * Runnable posted by NativeBridge. Kind 8 colours the refresh spinner for the page's theme, kind 9
 * opens a URL outside the app, kind 10 retries the connection.
 */
public final class l_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public l_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8 -> {
                boolean dark = "dark".equals(a);
                SwipeRefreshLayout layout = (SwipeRefreshLayout) b;
                layout.setProgressBackgroundColorSchemeColor(dark ? 0xFF1A1A19 : Color.WHITE);
                layout.setColorSchemeColors(dark ? 0xFFF4F5F4 : 0xFFD72833, dark ? 0xFFD72833 : 0xFFAC2029);
            }
            case 9 -> ((NativeBridge) a).activity.openExternalUrl((String) b);
            case 10 -> {
                MainActivity activity = ((NativeBridge) a).activity;
                WebView webView = (WebView) b;
                // The last app page is reloaded when there is one, else the start page.
                Uri last = activity.retryUri;
                webView.post(new TypedRunnable(activity, last != null, webView,
                        last != null ? last.toString() : MainActivity.START_URL));
            }
            default -> { }
        }
    }
}
