/*
 * Reloads the WebView when the user pulls to refresh. onRefresh reads only webView, and the
 * spinner keeps turning until other code turns it off.
 */
package setup;

import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralratia.app.MainActivity;

/** Pull-to-refresh reloads the page; MainWebViewClient.onPageFinished stops the spinner. */
public final class RefreshAction implements SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;
    public final WebView webView;
    public final SwipeRefreshLayout[] layouts;
    public final int kind;

    public RefreshAction(MainActivity activity, WebView webView, SwipeRefreshLayout[] layouts, int kind) {
        this.activity = activity;
        this.webView = webView;
        this.layouts = layouts;
        this.kind = kind;
    }

    @Override
    public final void onRefresh() {
        // reload() loads the current URL again, so after navigating the user gets that page and
        // not the start page.
        webView.reload();
    }
}
