// Stand-in for the Capacitor App plugin: tells the page appStateChange {isActive}.
package com.capacitorjs.plugins.app;

import android.webkit.WebView;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import listeners.StatusListener;

/**
 * Fires a window event; Capacitor's App plugin notifies its addListener listeners instead.
 */
@CapacitorPlugin(name = "App")
public class AppPlugin extends Plugin {
    @Override
    public void load() {
        bridge.appStatus.listener = new StatusListener(this);
    }

    public static void sendAppStateChange(AppPlugin plugin, Boolean isActive) {
        WebView webView = plugin.bridge.webView;
        String js = "window.dispatchEvent(new CustomEvent('appStateChange',{detail:{isActive:" + isActive + "}}));";
        webView.post(() -> webView.evaluateJavascript(js, null));
    }
}
