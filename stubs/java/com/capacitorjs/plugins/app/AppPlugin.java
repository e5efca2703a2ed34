// Stand-in for the Capacitor App plugin: tells the page appStateChange {isActive}.
package com.capacitorjs.plugins.app;

import android.webkit.WebView;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import listeners.StatusListener;

@CapacitorPlugin(name = "App")
public class AppPlugin extends Plugin {
    @Override
    public void load() {
        bridge.p.listener = new StatusListener(this);
    }

    public static void d(AppPlugin plugin, Boolean isActive) {
        WebView webView = plugin.bridge.k;
        String js = "window.dispatchEvent(new CustomEvent('appStateChange',{detail:{isActive:" + isActive + "}}));";
        webView.post(() -> webView.evaluateJavascript(js, null));
    }
}
