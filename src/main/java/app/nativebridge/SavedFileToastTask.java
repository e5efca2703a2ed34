/*
 * Shows a long toast naming the saved file under Download/exampleapp. run() may be called off the
 * UI thread, so it hands the toast to the bridge's activity through runOnUiThread.
 */
package app.nativebridge;

import android.net.Uri;
import android.widget.Toast;

/** Runs after NativeBridge.saveQRCode stored a file (kind 3): tells the user on the UI thread. */
public final class SavedFileToastTask implements Runnable {
    public final NativeBridge bridge;
    public final Uri uri;
    public final String fileName;
    public final int kind;

    public SavedFileToastTask(NativeBridge bridge, Uri uri, String fileName, int kind) {
        this.bridge = bridge;
        this.uri = uri;
        this.fileName = fileName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The activity is both the toast's context and the owner of the UI thread the toast must
        // be shown on.
        bridge.activity.runOnUiThread(() -> Toast.makeText(bridge.activity,
                "QR Code disimpan: Download/exampleapp/" + fileName, Toast.LENGTH_LONG).show());
    }
}
