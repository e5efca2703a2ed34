/*
 * A single Runnable that dispatches on kind. Kind 0 loads a URL into MainActivity's WebView. Kind
 * 1 attaches a view record to a WebViewController, and any other kind applies a ClientController
 * delegate to a holder's WebView; both then notify an optional listener. The first constructor
 * always sets kind 0. The second takes kind from the caller and must be given a non-zero kind,
 * because kind 0 would cast its listener to String.
 */
package app.nativebridge;

import android.webkit.WebView;

import com.ralratia.app.MainActivity;

import callback.CompletionListener;
import controller.ClientController;
import controller.WebViewController;
import controller.WebViewHolder;
import records.ViewRecord;

public final class TypedRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object view;
    /**
     * Holds the start URL for kind 0 and the CompletionListener for the other kinds; run() casts
     * it according to kind.
     */
    public final Object payload;

    public TypedRunnable(MainActivity activity, boolean reload, WebView webView, String startUrl) {
        kind = 0;
        this.target = activity;
        this.flag = reload;
        this.view = webView;
        this.payload = startUrl;
    }

    public TypedRunnable(Object target, Object view, boolean flag, CompletionListener listener, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
        this.flag = flag;
        this.payload = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                WebView webView = (WebView) view;
                String startUrl = (String) payload;
                // The given URL loads only when reload was requested and no reload is scheduled.
                // Otherwise history is cleared and START_URL loaded, so Back cannot return to
                // earlier pages.
                if (!activity.reloadScheduled && this.flag) {
                    webView.loadUrl(startUrl);
                } else {
                    webView.clearHistory();
                    webView.loadUrl(MainActivity.START_URL);
                }
                break;
            case 1:
                WebViewController bridge = (WebViewController) target;
                ViewRecord record = (ViewRecord) view;
                CompletionListener callback = (CompletionListener) payload;
                bridge.attach(record, flag);
                // The listener is optional and runs only after attach has returned.
                if (callback != null) callback.onComplete();
                break;
            default:
                ClientController controller = (ClientController) target;
                WebViewHolder webBridge = (WebViewHolder) view;
                CompletionListener cb = (CompletionListener) payload;
                controller.delegate.apply(webBridge.webView, flag);
                if (cb != null) cb.onComplete();
                break;
        }
    }
}
