/*
 * Runnable run on the UI thread. Mode 0 evaluates the script in the activity's WebView and drops
 * any error. Any other mode treats script as a URL: it clears reloadScheduled, reads
 * window.location.href and lets CurrentUrlCallback load that URL only when the page is not already
 * there.
 */
package app.nativebridge;

import com.ralratia.app.MainActivity;

/** Mode 0 menjalankan JS di WebView; mode lain memuat ulang URL bila halaman belum di sana. */
public final class JsEvalTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * JavaScript source in mode 0; in other modes the URL to load.
     */
    public final String script;

    public JsEvalTask(MainActivity activity, String script, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.script = script;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                try {
                    activity.webView.evaluateJavascript(script, null);
                } catch (Exception ignored) {
                }
            }
            default -> {
                // Clearing the flag here means the pending scheduled reload counts as handled once
                // it runs.
                if (activity.reloadScheduled) activity.reloadScheduled = false;
                activity.webView.evaluateJavascript(
                        "window.location.href", new CurrentUrlCallback(activity, script));
            }
        }
    }
}
