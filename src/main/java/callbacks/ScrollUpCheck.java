package callbacks;

import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralratia.app.MainActivity;

/**
 * Pull-to-refresh starts only at the top of the page, and only while the page allows it
 * (MainActivity.ready, set by setPullRefreshEnabled).
 */
public final class ScrollUpCheck implements SwipeRefreshLayout.OnChildScrollUpCallback {
    public final int kind;
    public final MainActivity activity;
    public final WebView webView;

    public ScrollUpCheck(int kind, MainActivity activity, WebView webView) {
        this.kind = kind;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return webView.getScrollY() > 0 || !activity.ready;
    }
}
