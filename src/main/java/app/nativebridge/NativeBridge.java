/*
 * Exposes native actions to page JavaScript through @JavascriptInterface methods. These calls
 * arrive on the WebView's JavaScript bridge thread, so most methods only wrap their arguments in a
 * task for runOnUiThread, and the task classes and their mode numbers pick the action.
 * getNativeColorScheme returns its answer directly. saveQRCode decodes and writes the file on the
 * calling thread, then starts a thread for its follow-up task. The theme task gets refreshLayout
 * directly, while the enable and stop tasks get the shared one-element layouts array.
 */
package app.nativebridge;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralratia.app.MainActivity;

import java.io.File;

/**
 * Bridge JavascriptInterface yang menjembatani web dengan OS.
 */
public final class NativeBridge {
    public final MainActivity activity;
    public final SwipeRefreshLayout refreshLayout;
    public final SwipeRefreshLayout[] layouts;
    public final WebView webView;

    public NativeBridge(MainActivity activity, SwipeRefreshLayout refreshLayout, SwipeRefreshLayout[] layouts, WebView webView) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
        this.layouts = layouts;
        this.webView = webView;
    }

    @android.webkit.JavascriptInterface
    public String getNativeColorScheme() {
        return activity.isDarkMode() ? "dark" : "light";
    }

    @android.webkit.JavascriptInterface
    public void openAutostartSettings() {
        activity.runOnUiThread(new AutostartSettingsTask(13, this));
    }

    @android.webkit.JavascriptInterface
    public void openExternalUrl(String url) {
        activity.runOnUiThread(new BridgeUiTask(9, this, url));
    }

    @android.webkit.JavascriptInterface
    public void retryConnection() {
        activity.runOnUiThread(new BridgeUiTask(10, this, webView));
    }

    @android.webkit.JavascriptInterface
    public void saveQRCode(String base64Data, String fileName) {
        try {
            // Invalid Base64 throws IllegalArgumentException, which the outer catch drops, so
            // nothing is saved and the page is told nothing.
            byte[] data = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT);
            // On Android 10 (Q) and later this relative path becomes RELATIVE_PATH; older versions
            // write to the same-named folder under the public Downloads directory.
            String directory = android.os.Environment.DIRECTORY_DOWNLOADS + "/exampleapp";
                Context context = activity;
                try {
                    android.net.Uri uri;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        // Setting IS_PENDING to 1 hides the new entry from other apps until the
                        // bytes are written and the flag is reset to 0 below.
                        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);

                        // When insert returns null, nothing is written and no follow-up thread
                        // starts.
                        uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            try (java.io.OutputStream stream = context.getContentResolver().openOutputStream(uri)) {
                                if (stream != null) {
                                    stream.write(data);
                                }
                            }
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            context.getContentResolver().update(uri, values, null, null);
                        }
                    } else {
                        File directoryFile = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "exampleapp");
                        directoryFile.mkdirs();
                        File file = new File(directoryFile, fileName);
                        // Canonical paths are compared so that a file name with separators or
                        // "..", such as "../x.png", which resolves outside the folder, returns
                        // without writing.
                        if (!file.getCanonicalPath().startsWith(directoryFile.getCanonicalPath() + File.separator)) {
                            return;
                        }
                        try (java.io.FileOutputStream fos = new java.io.FileOutputStream(file)) {
                            fos.write(data);
                        }

                        // The URI comes from the FileProvider whose authority is the package name
                        // plus ".fileprovider".
                        uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    }
                    if (uri != null) {
                        new Thread(new SavedFileToastTask(this, uri, fileName, 3)).start();
                    }
                } catch (Exception ignored) {
                }
        } catch (Exception ignored) {
        }
    }

    @android.webkit.JavascriptInterface
    public void setPullRefreshEnabled(boolean enabled) {
        // activity.ready is set at once on the bridge thread, before the UI task changes the
        // layout.
        activity.ready = enabled;
        activity.runOnUiThread(new DeferredUiTask(layouts, enabled, 1));
    }

    @android.webkit.JavascriptInterface
    public void setPullRefreshTheme(String theme) {
        // The theme string is passed on as given.
        activity.runOnUiThread(new BridgeUiTask(8, theme, refreshLayout));
    }

    @android.webkit.JavascriptInterface
    public void setStatusBarColor(String colorHex, boolean isDark) {
        activity.runOnUiThread(new StatusBarColorTask(2, this, colorHex, isDark));
    }

    @android.webkit.JavascriptInterface
    public void showBackgroundNotificationsPrompt(boolean alreadyEnabled) {
        // alreadyEnabled becomes the DeferredUiTask flag, so true shows the autostart button as
        // already done and disables it.
        activity.runOnUiThread(new DeferredUiTask(activity, alreadyEnabled, 0));
    }

    @android.webkit.JavascriptInterface
    public void stopPullRefresh() {
        // Mode 1 stops the spinner only while the layout is refreshing.
        activity.runOnUiThread(new SwipeRefreshStopTask(layouts, 1));
    }
}
