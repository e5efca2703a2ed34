package androidx.activity;

import android.webkit.WebSettings;

/** WebSettings helpers for newer API levels. */
public final class t_2 {
    private t_2() {}

    /** Android 13+: lets the WebView darken pages that have no dark theme of their own. */
    public static void l(WebSettings settings) {
        settings.setAlgorithmicDarkeningAllowed(true);
    }
}
