// Stand-in for the Capacitor runtime's Cordova web view: it tells the page of pause and resume
// (Cordova's document events); with no Cordova plugins the other steps have no one to reach.
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import cordovabridge.CordovaSettings;
import cordovabridge.PluginRegistry;

import java.util.List;

public class MockCordovaWebViewImpl {
    public final Context context;
    public PluginRegistry pluginManager;
    public WebView webView;

    public MockCordovaWebViewImpl(Context context) {
        this.context = context;
    }

    public void init(MockCordovaInterfaceImpl cordova, List<String[]> pluginEntries, CordovaSettings preferences, WebView webView) {
        this.webView = webView;
        this.pluginManager = new PluginRegistry(pluginEntries);
    }

    public PluginRegistry getPluginManager() {
        return pluginManager;
    }

    public void handlePause(boolean keepRunning) {
        fireDocumentEvent("pause");
    }

    public void handleResume(boolean keepRunning) {
        fireDocumentEvent("resume");
    }

    public void handleStart() {}

    public void handleStop() {}

    public void handleDestroy() {}

    public void onNewIntent(Intent intent) {}

    private void fireDocumentEvent(String name) {
        webView.post(() -> webView.evaluateJavascript("document.dispatchEvent(new Event('" + name + "'));", null));
    }
}
