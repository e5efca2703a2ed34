// Stand-in for the Capacitor runtime's Bridge: registers the plugins, loads the start page from
// assets/capacitor.config.json and keeps the state that MainActivity reads and writes.
package com.getcapacitor;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import cordovabridge.CordovaSettings;
import cordovabridge.PluginRegistry;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import logging.AppLog;
import org.json.JSONObject;
import state.AppStatus;

public class Bridge {
    /** The WebView. */
    public final WebView webView;
    /** The Cordova interface. */
    public final MockCordovaInterfaceImpl cordovaInterface;
    /** The Cordova web view. */
    public MockCordovaWebViewImpl cordovaWebView;
    /** The Cordova preferences. */
    public final CordovaSettings preferences;
    /** The WebViewClient. */
    public BridgeWebViewClient webViewClient;
    /** Whether the app is in the foreground, and who is told. */
    public final AppStatus appStatus = new AppStatus();
    /** Message handler handed to plugin calls: it runs on the plugin thread. */
    public final Handler msgHandler;
    /** The plugin thread. */
    public final HandlerThread handlerThread = new HandlerThread("CapacitorPlugins");
    /** Plugin id to its handle, in registration order. */
    public final LinkedHashMap<String, PluginHandle> plugins = new LinkedHashMap<>();
    /** The plugin call kept for an activity result. */
    public PluginCall pluginCallForLastActivity;
    /** WebView listeners. */
    public ArrayList webViewListeners = new ArrayList();

    public Bridge(Activity activity, WebView webView, List pluginClasses, List pluginInstances,
            MockCordovaInterfaceImpl cordovaInterface, PluginRegistry pluginRegistry, CordovaSettings preferences) {
        this.webView = webView;
        this.cordovaInterface = cordovaInterface;
        this.preferences = preferences;
        handlerThread.start();
        msgHandler = new Handler(handlerThread.getLooper());
        webViewClient = new BridgeWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        for (Object pluginClass : pluginClasses) {
            try {
                register((Plugin) ((Class<?>) pluginClass).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                AppLog.error("Unable to load plugin " + pluginClass, e);
            }
        }
        for (Object plugin : pluginInstances) {
            register((Plugin) plugin);
        }
        String startUrl = serverUrl(activity);
        if (startUrl != null) webView.loadUrl(startUrl);
    }

    private void register(Plugin plugin) {
        plugin.bridge = this;
        PluginHandle handle = new PluginHandle(plugin);
        plugins.put(handle.id, handle);
        plugin.load();
    }

    /** The handle of the plugin that declared this request code, else null. */
    public PluginHandle getPluginWithRequestCode(int requestCode) {
        for (PluginHandle handle : plugins.values()) {
            if (handle.declares(requestCode)) return handle;
        }
        return null;
    }

    private static String serverUrl(Activity activity) {
        try (InputStream in = activity.getAssets().open("capacitor.config.json")) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return config.getJSONObject("server").getString("url");
        } catch (Exception e) {
            AppLog.error("Unable to read server.url from capacitor.config.json", e);
            return null;
        }
    }
}
