/*
 * A Robolectric shadow for WebView that records, in order, every script passed to
 * evaluateJavascript. For the exact script window.location.href it also answers the callback with
 * the last loaded URL, JSON-quoted the way evaluateJavascript returns string results. Any other
 * script gets no callback from this class.
 */
package com.ralratia.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The page's part of the host's WebView: keeps every script and answers window.location.href. */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Calling super first keeps ShadowWebView's own record of evaluated scripts as well as
        // this list.
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        if (callback != null && "window.location.href".equals(script)) {
            // JSONObject.quote wraps the URL in double quotes and escapes it, so the caller must
            // JSON-decode the value, just as with a real WebView result.
            callback.onReceiveValue(JSONObject.quote(getLastLoadedUrl()));
        }
    }
}
