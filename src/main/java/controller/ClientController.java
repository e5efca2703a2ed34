package controller;

import android.webkit.WebView;

/** Handed in by whoever posts TypedRunnable's other kinds. */
public class ClientController {
    public interface Delegate {
        void apply(WebView webView, boolean flag);
    }

    public Delegate delegate;
}
