package com.getcapacitor.plugin;

import android.net.Uri;
import android.widget.Toast;

import app.nativebridge.NativeBridge;

/** Runs after NativeBridge.saveQRCode stored a file (kind 3): tells the user on the UI thread. */
public final class c_2 implements Runnable {
    public final NativeBridge bridge;
    public final Uri uri;
    public final String fileName;
    public final int kind;

    public c_2(NativeBridge bridge, Uri uri, String fileName, int kind) {
        this.bridge = bridge;
        this.uri = uri;
        this.fileName = fileName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        bridge.activity.runOnUiThread(() -> Toast.makeText(bridge.activity,
                "QR Code disimpan: Download/exampleapp/" + fileName, Toast.LENGTH_LONG).show());
    }
}
