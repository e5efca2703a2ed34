/*
 * Hosts a web app in a WebView that runs on a Capacitor bridge with Cordova compatibility, and
 * ties the bridge's plugins to the activity lifecycle. initBridge runs from onCreate and builds
 * the Bridge. onCreate then sets up edge-to-edge system bars, cookies, the user agent, downloads,
 * the web view client, pull-to-refresh and the GTNative JavaScript interface. View and chat
 * intents become in-page navigations posted to the WebView. Colour scheme changes reach both the
 * native bars and the page. Lifecycle callbacks pass through helper methods that call the
 * superclass first and then tell each plugin and the Cordova web view.
 */
package com.ralratia.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.ScrollUpCheck;

import com.capacitorjs.plugins.app.AppPlugin;
import com.getcapacitor.Bridge;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.ConfigXmlParser;
import com.getcapacitor.TypedJsonObject;

import compat.CompatActivity;
import compat.CompatContextListener;

import cordovabridge.CordovaSettings;
import cordovabridge.PluginRegistry;

import insets.InsetsListenerSupport;

import listeners.StatusListener;

import logging.AppLog;

import app.nativebridge.FileDownloadListener;
import app.nativebridge.JsEvalTask;
import app.nativebridge.KeyboardInsetsListener;
import app.nativebridge.MainWebViewClient;
import app.nativebridge.NativeBridge;

import plugins.PluginListReader;

import setup.BridgeSetup;
import setup.RefreshAction;

import state.AppStatus;
import state.CompatStateProvider;

import java.util.ArrayList;

import org.json.JSONException;

public class MainActivity extends CompatActivity {

    /**
     * Remembered so that onCreate and regained window focus can re-apply the same bar colour and
     * appearance; applySystemBars updates both fields.
     */
    public int statusBarColor = Color.WHITE;
    public boolean lightAppearance = true;

    public WebView webView;

    /**
     * Also built into the error page's fallback navigation and into chat URLs, which are this
     * value followed by "chat/" and a user id.
     */
    public static final String SERVER_URL = "https://harbor.example/";

    /**
     * Host part of SERVER_URL, used by isAppHost; it is null if the URL has no host, and then
     * isAppHost rejects everything.
     */
    public static final String APP_HOST = Uri.parse(SERVER_URL).getHost();

    /** The app's start page, loaded when a retry has no app page to go back to. */
    public static final String START_URL = SERVER_URL;

    /**
     * Each starts at -1, which is below any real inset size, so it marks that no value has been
     * recorded yet.
     */
    public int lastKeyboardInset = -1;
    public int lastSystemBottomInset = -1;
    public boolean lastKeyboardVisible = false;

    /**
     * Offline page. Its retry button calls GTNative.retryConnection when the interface exists and
     * otherwise navigates to SERVER_URL. Dark mode is chosen in order from the stored
     * 'nightwind-mode' value, then the native scheme reported through GTNative, then the
     * prefers-color-scheme media query.
     */
    public static final String ERROR_PAGE_HTML =
            "<!DOCTYPE html><html><head>"
            + "<meta charset=\"UTF-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\">"
            + "<style>"
            + "*{margin:0;padding:0;box-sizing:border-box}"
            + "body{font-family:ui-sans-serif,system-ui,sans-serif;background:#f9faf9;"
            + "color:#1a1a19;display:flex;flex-direction:column;align-items:center;"
            + "justify-content:center;min-height:100vh;padding:32px 24px;text-align:center}"
            + ".logo{margin-bottom:24px}"
            + ".logo img{max-width:160px;height:auto}"
            + "h1{font-size:21px;font-weight:700;margin-bottom:10px}"
            + "p{font-size:14px;color:#737371;margin-bottom:28px;line-height:1.55;max-width:320px}"
            + "button{background:#d72833;color:#fff;border:none;border-radius:8px;padding:12px 36px;"
            + "font-size:16px;font-weight:600;cursor:pointer;-webkit-tap-highlight-color:transparent}"
            + ".hint{font-size:12px;color:#9b9b99;margin-top:14px;margin-bottom:0}"
            + "button:active{background:#ac2029}"
            + ".dark body{background:#0b0b0a;color:#f4f5f4}"
            + ".dark p{color:#a4a4a2}"
            + ".dark .hint{color:#7a7a78}"
            + "</style>"
            + "</head><body>"
            + "<div class=\"logo\"><img src=\"images/logo-ralratia.png\" alt=\"Harbor\"></div>"
            + "<h1>Harbor belum bisa diakses</h1>"
            + "<p>Koneksi ke server belum berhasil. Periksa internet Anda atau coba lagi beberapa saat.</p>"
            + "<button onclick=\"retry()\">Coba Lagi</button>"
            + "<p class=\"hint\">Halaman akan dimuat ulang saat Anda mencoba lagi.</p>"
            + "<script>"
            + "function retry(){try{if(window.GTNative&&window.GTNative.retryConnection){window.GTNative.retryConnection();return}}catch(e){}window.location.href='" + SERVER_URL + "'}"
            + "var m=window.localStorage&&window.localStorage.getItem('nightwind-mode');"
            + "var n='';"
            + "try{if(window.GTNative&&window.GTNative.getNativeColorScheme){n=window.GTNative.getNativeColorScheme()}}catch(e){}"
            + "if(m==='dark'||(!m&&(n==='dark'||(!n&&window.matchMedia('(prefers-color-scheme:dark)').matches)))){"
            + "document.documentElement.classList.add('dark')"
            + "}"
            + "<"
            + "/script>"
            + "</body></html>";

    /**
     * Null when the main layout failed to inflate; every lifecycle handler checks for null before
     * touching plugins.
     */
    public Bridge bridge;
    public boolean errorPageShown = false;
    /**
     * Guards scheduleReload so that repeated calls post only one reload while the flag stays set.
     */
    public boolean reloadScheduled = false;

    public MainActivity() {
        // Registered in the constructor because saved-state providers and context-available
        // listeners must exist before onCreate restores state.
        savedStateRegistry.registerProvider("androidx:appcompat", new CompatStateProvider(this));
        addOnContextAvailableListener(new CompatContextListener(this));
    }

    public final boolean isDarkMode() {
        // Masks uiMode down to its night bits, so only the explicit night-yes value counts as
        // dark; "undefined" counts as light.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public final void injectColorScheme(WebView view) {
        if (view == null) return;
        String scheme = isDarkMode() ? "dark" : "light";
        // Publishes the current scheme as a window global and fires a 'gt-native-color-scheme'
        // event, so pages can read the value at any time or react when it changes.
        String js = "(function(){var mode='" + scheme + "';"
                + "window.__GT_NATIVE_COLOR_SCHEME=mode;"
                + "window.dispatchEvent(new CustomEvent('gt-native-color-scheme',{detail:{mode:mode,isDark:mode==='dark'}}));"
                + "})();";
        // Posted to the view's queue so the evaluation runs on the UI thread, whichever thread
        // called this method.
        view.post(() -> {
                view.evaluateJavascript(js, null);
        });
    }

    /**
     * Sets the status bar and navigation bar to one colour, and uses one appearance flag for both
     * bars.
     */
    public final void applySystemBars(int color, boolean lightIcons) {
        this.statusBarColor = color;
        this.lightAppearance = lightIcons;
        Window window = getWindow();
        boolean useLightBars = lightIcons;

        // Bar colours set through the window take effect only while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);

        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(useLightBars);
        controller.setAppearanceLightNavigationBars(useLightBars);

        // Keep root container aligned with the same theme color.
        if (rootContainer != null) {
            rootContainer.setBackgroundColor(color);
        }
    }

    public final void applyForceDark(WebView webView) {
        boolean dark = isDarkMode();

        // Android 10+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Below API 29 this method leaves dark rendering untouched; on 29 and above force dark
            // follows the system night mode each time it is called.
            webView.getSettings().setForceDark(dark ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }

        // Android 13+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, algorithmic darkening is always allowed, whatever the night
            // mode.
            webView.getSettings().setAlgorithmicDarkeningAllowed(true);
        }
    }

    public static boolean isAppHost(String host) {
        if (host == null || APP_HOST == null) return false;
        if (host.equalsIgnoreCase(APP_HOST)) return true;
        if (APP_HOST.startsWith("www.")) {
            return host.equalsIgnoreCase(APP_HOST.substring(4));
        }
        return host.equalsIgnoreCase("www." + APP_HOST);
    }

    public static boolean isAppUri(Uri uri) {
        if (uri == null) return false;
        String scheme = uri.getScheme();
        // Only http and https count, so custom schemes and file URIs pointing at the app host are
        // rejected.
        if (!"http".equals(scheme) && !"https".equals(scheme)) return false;
        return isAppHost(uri.getHost());
    }

    public static Uri parseUri(String url) {
        // Null or blank input gives null rather than an empty Uri, so callers such as isAppUri
        // simply return false.
        if (url == null || url.trim().isEmpty()) return null;
        try {
            return Uri.parse(url);
        } catch (Exception e) {
            return null;
        }
    }

    public final void openExternalUrl(String url) {
        if (url == null || url.isEmpty()) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed so the viewer can start as its own task; any failure, such as no app handling
            // the URL, is silently dropped.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Handles two notification payloads. A target URL takes priority and returns early, even when
     * a sender id is also present; otherwise a sender id opens that user's chat. Either way,
     * cached "msgs_" entries for the conversation are removed.
     */
    public final void handleChatIntent(Intent intent) {
        if (intent == null) return;
        String fromUserId = intent.getStringExtra("chat_from_user_id");
        String conversationId = intent.getStringExtra("chat_conversation_id");
        String targetUrl = intent.getStringExtra("notification_target_url");

        if (targetUrl != null && !targetUrl.isEmpty()) {
            SharedPreferences prefs = getSharedPreferences("ralratia_chat", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (conversationId != null && !conversationId.isEmpty()) {
                editor.remove("msgs_" + conversationId);
            }
            editor.apply();
            // Navigates only when the intent carries no data URI, which leaves such intents to
            // handleViewIntent, and only when the target is an app URL.
            if (webView != null && intent.getData() == null && isAppUri(parseUri(targetUrl))) {
                webView.post(new JsEvalTask(this, targetUrl, 2));
            }
            return;
        }

        // With neither a target URL nor a sender id, nothing is cleared and no navigation happens.
        if (fromUserId == null || fromUserId.isEmpty()) return;

        SharedPreferences prefs = getSharedPreferences("ralratia_chat", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears the cache keyed by sender id and, when present, the one keyed by conversation id,
        // because entries may be stored under either key.
        editor.remove("msgs_" + fromUserId);
        if (conversationId != null && !conversationId.isEmpty()) {
            editor.remove("msgs_" + conversationId);
        }
        editor.apply();

        if (webView != null) {
            String chatUrl = SERVER_URL + "chat/" + fromUserId;
            webView.post(new JsEvalTask(this, chatUrl, 3));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must run first: it calls super.onCreate and inflates the layout that holds the WebView.
        this.initBridge(savedInstanceState);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content draws behind the system bars, so insets are applied as padding by the
        // KeyboardInsetsListener set up below.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        applySystemBars(statusBarColor, lightAppearance);
        // With resize mode the window shrinks for the soft keyboard, which the insets listener
        // relies on.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );

        // Re-apply system bars on the UI thread.
        runOnUiThread(() -> {
            applySystemBars(statusBarColor, lightAppearance);
        });

        // Without a bridge (the layout failed to inflate) the fallback layout is all there is.
        if (this.bridge == null) return;

        this.webView = this.bridge.webView;

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this call needs the bridge's view.
        cookieManager.setAcceptThirdPartyCookies(this.bridge.webView, true);

        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(
            "Mozilla/5.0 (Linux; Android 14; Pixel 8) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) "
            + "Chrome/125.0.6422.165 Mobile Safari/537.36 "
            + "RalraTiaApp/1.0"
        );
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows off, window.open and target=_blank load in this same WebView.
        settings.setSupportMultipleWindows(false);
        applyForceDark(webView);

        webView.setDownloadListener(new FileDownloadListener(this));

        // A one-slot holder so that the web view client, the refresh action and NativeBridge, all
        // created before or beside the layout, can reach the SwipeRefreshLayout. It stays null
        // when the content view has no child.
        SwipeRefreshLayout[] srlHolder = new SwipeRefreshLayout[1];

        MainWebViewClient client = new MainWebViewClient(this, this.bridge, srlHolder);
        // Stored on the bridge as well as set on the view, so the bridge refers to the same client
        // the WebView uses.
        this.bridge.webViewClient = client;
        this.bridge.webView.setWebViewClient(client);

        ViewGroup content = findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            rootContainer = (ViewGroup) content.getChildAt(0);
            rootContainer.setBackgroundColor(statusBarColor);

            WebView wv = this.webView;

            // The original padding is captured before any insets are applied, so the listener can
            // add insets to these base values instead of stacking them.
            int lPad = rootContainer.getPaddingLeft();
            int tPad = rootContainer.getPaddingTop();
            int rPad = rootContainer.getPaddingRight();
            int bPad = rootContainer.getPaddingBottom();
            KeyboardInsetsListener insetsListener = new KeyboardInsetsListener(this, lPad, tPad, rPad, bPad);
            InsetsListenerSupport.setInsetsListener(rootContainer, insetsListener);
            // Asks for an insets pass now, so the listener runs without waiting for the next
            // system change.
            ViewCompat.requestApplyInsets(rootContainer);

            SwipeRefreshLayout srl = new SwipeRefreshLayout(this, null);
            srl.setId(View.generateViewId());
            srl.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            srl.setColorSchemeColors(0xFFD72833, 0xFFAC2029);

            srl.setOnChildScrollUpCallback(new ScrollUpCheck(9, this, wv));

            srl.setOnRefreshListener(new RefreshAction(this, wv, srlHolder, 5));

            // Moves every child, always taking index 0, from the root into the refresh layout in
            // its original order; the refresh layout then becomes the root's only child.
            while (rootContainer.getChildCount() > 0) {
                View child = rootContainer.getChildAt(0);
                rootContainer.removeView(child);
                srl.addView(child);
            }

            rootContainer.addView(srl);

            srlHolder[0] = srl;

            NativeBridge nativeBridge = new NativeBridge(this, srl, srlHolder, wv);
            // The "GTNative" name must match what the error page script and the web pages call.
            wv.addJavascriptInterface(nativeBridge, "GTNative");
        }

        // View intent first and then chat intent; the chat handler skips its target-URL navigation
        // when the intent carries data, so one launch never posts two navigations from these
        // paths.
        handleViewIntent(getIntent());
        handleChatIntent(getIntent());
    }

    public ViewGroup rootContainer;
    /**
     * Volatile so that a write made on another thread, such as the JavaScript interface thread, is
     * seen by the UI thread.
     */
    public volatile boolean ready = true;

    public final void handleViewIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        Uri data = intent.getData();
        if (!Intent.ACTION_VIEW.equals(action) || data == null) return;
        // Only http or https links to the app host are loaded in the WebView; other VIEW intents
        // are ignored here.
        if (!isAppUri(data)) return;
        final String url = data.toString();
        if (webView != null) {
            webView.post(new JsEvalTask(this, url, 1));
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Plugins and the Cordova web view see the new intent before it replaces getIntent() and
        // before in-app navigation.
        this.dispatchNewIntent(intent);
        setIntent(intent);
        handleViewIntent(intent);
        handleChatIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (bridge != null) {
            boolean handled = false;
            PluginHandle pluginHandle = bridge.getPluginWithRequestCode(requestCode);
            // Without a Capacitor handle, the Cordova interface gets the result. A handle without
            // a plugin annotation gets it directly. Annotated plugins fall through as unhandled
            // and go to the superclass.
            if (pluginHandle == null) {
                AppLog.debug(
                    "Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode
                );
                try {
                    handled = bridge.cordovaInterface.handlePermissionResult(requestCode, permissions, grantResults);
                } catch (JSONException e) {
                    AppLog.debug("Error on Cordova plugin permissions request " + e.getMessage());
                }
            } else if (pluginHandle.pluginAnnotation == null) {
                pluginHandle.instance.handleRequestPermissionsResult(requestCode, permissions, grantResults);
                handled = true;
            }
            if (!handled) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bridge != null) {
            boolean handled = false;
            PluginHandle pluginHandle = bridge.getPluginWithRequestCode(requestCode);
            if (pluginHandle == null || pluginHandle.instance == null) {
                AppLog.debug("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
                handled = bridge.cordovaInterface.onActivityResult(requestCode, resultCode, data);
            } else {
                // A plugin whose saved call was lost, for example after the activity was
                // recreated, gets back the call restored in initBridge before it handles the
                // result; the call is then cleared so it is used only once.
                if (pluginHandle.instance.getSavedCall() == null && bridge.pluginCallForLastActivity != null) {
                    pluginHandle.instance.saveCall(bridge.pluginCallForLastActivity);
                }
                pluginHandle.instance.handleOnActivityResult(requestCode, resultCode, data);
                bridge.pluginCallForLastActivity = null;
                handled = true;
            }
            if (!handled) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        dispatchConfigurationChanged(newConfig);
        if (webView != null) {
            applyForceDark(webView);
            injectColorScheme(webView);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (bridge != null) {
            for (PluginHandle pluginHandle : bridge.plugins.values()) {
                pluginHandle.instance.handleOnDestroy();
            }
            bridge.handlerThread.quitSafely();
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.handleDestroy();
            }
            AppLog.debug("App destroyed");
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bridge != null) {
            WebView webView = bridge.webView;
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (bridge != null) {
            for (PluginHandle pluginHandle : bridge.plugins.values()) {
                pluginHandle.instance.handleOnPause();
            }
            if (bridge.cordovaWebView != null) {
                boolean keepRunning = bridge.preferences.getBoolean("KeepRunning", true)
                        || bridge.cordovaInterface.getActivityResultCallback() != null;
                bridge.cordovaWebView.handlePause(keepRunning);
            }
            AppLog.debug("App paused");
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (bridge != null) {
            for (PluginHandle pluginHandle : bridge.plugins.values()) {
                pluginHandle.instance.handleOnRestart();
            }
            AppLog.debug("App restarted");
        }
    }

    @Override
    public final void onResume() {
        this.resumeBridge();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bridge != null) {
            AppLog.debug("Saving instance state!");
            // Only a pending activity-launching call is saved, and only when its plugin returns a
            // bundle. initBridge reads these four keys back on restore.
            if (bridge.pluginCallForLastActivity != null) {
                PluginCall call = bridge.pluginCallForLastActivity;
                String pluginId = call.pluginId;
                String methodName = call.methodName;
                PluginHandle handle = bridge.plugins.get(pluginId);
                if (handle != null) {
                    Bundle pluginBundle = handle.instance.saveInstanceState();
                    if (pluginBundle != null) {
                        outState.putString("capacitorLastActivityPluginId", pluginId);
                        outState.putString("capacitorLastActivityPluginMethod", methodName);
                        outState.putString("capacitorLastPluginCallOptions", call.data.toString());
                        outState.putBundle("capacitorLastPluginCallBundle", pluginBundle);
                    } else {
                        AppLog.warn("Couldn't save last " + pluginId + "'s Plugin " + methodName + " call");
                    }
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Counts starts so that stopBridge marks the app inactive only when the count returns to
        // zero.
        startCount++;
        if (bridge != null) {
            for (PluginHandle pluginHandle : bridge.plugins.values()) {
                pluginHandle.instance.handleOnStart();
            }
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.handleStart();
            }
            AppLog.debug("App started");
        }
    }

    @Override
    public final void onStop() {
        this.stopBridge();
        // Flushes cookies to storage when the activity stops, so a session survives if the process
        // is killed.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the bars whenever focus returns, because dialogs or other windows may have
        // changed them.
        if (hasFocus) {
            runOnUiThread(() -> {
                    applySystemBars(statusBarColor, lightAppearance);
            });
        }
    }

    /**
     * Static, so callers outside the activity can use it. It also clears waitingForReload, so
     * isRetryUri returns false until that flag is set again.
     */
    public static void scheduleReload(MainActivity activity, final WebView wv) {
        if (activity.reloadScheduled) return;
        activity.reloadScheduled = true;
        activity.waitingForReload = false;
        wv.post(wv::reload);
    }

    public int startCount = 0;

    /**
     * Extra plugin classes, added to the bridge's plugin list after those read from the assets.
     */
    public final ArrayList pluginClasses = new ArrayList();
    /**
     * Collects the saved state, plugin list, plugin instances and web view listeners that
     * initBridge passes to the Bridge.
     */
    public final BridgeSetup pendingLaunch = new BridgeSetup(this);

    public final void initBridge(Bundle savedInstanceState) {
        // The superclass onCreate runs here instead of in onCreate itself, before the theme and
        // layout are set.
        super.onCreate(savedInstanceState);

        pendingLaunch.savedState = savedInstanceState;
        final ArrayList pluginList = pendingLaunch.plugins;

        getApplication().setTheme(R.style.AppTheme_NoActionBar);
        setTheme(R.style.AppTheme_NoActionBar);
        try {
            setContentView(R.layout.capacitor_bridge_layout_main);
        } catch (Exception ex) {
            setContentView(R.layout.no_webview);
            return;
        }

        final PluginListReader loader = new PluginListReader(3, getAssets());

        try {
            pluginList.addAll(loader.readPluginClasses());
        } catch (PluginLoadException e) {
            AppLog.error("Error loading plugins.", e);
        }

        AppLog.debug("Starting BridgeActivity");

        pluginList.addAll(pluginClasses);

        ConfigXmlParser cordovaState = new ConfigXmlParser();
        MainActivity hostActivity = (MainActivity) pendingLaunch.activity;
        cordovaState.parse(hostActivity.getApplicationContext());
        CordovaSettings preferences = cordovaState.preferences;
        hostActivity.getIntent().getExtras();

        MockCordovaInterfaceImpl cordovaInterface = new MockCordovaInterfaceImpl(hostActivity);

        Bundle savedState = pendingLaunch.savedState;
        if (savedState != null) {
            // Cordova's interface restores its own saved state before the web view and plugins are
            // built on it.
            cordovaInterface.restoreInstanceState(savedState);
        }

        WebView capacitorWebView = hostActivity.findViewById(R.id.webview);

        // The Cordova web view wraps the same WebView the Bridge uses, so Cordova plugins and
        // Capacitor share one page.
        MockCordovaWebViewImpl webView = new MockCordovaWebViewImpl(hostActivity.getApplicationContext());
        webView.init(cordovaInterface, cordovaState.pluginEntries, preferences, capacitorWebView);

        PluginRegistry pluginManager = webView.getPluginManager();

        cordovaInterface.onCordovaInit(pluginManager);

        Bridge b = new Bridge(pendingLaunch.activity, capacitorWebView, pluginList,
                pendingLaunch.pluginInstances, cordovaInterface, pluginManager, preferences);

        // The bridge is attached to the view only when the layout inflated a CapacitorWebView.
        if (capacitorWebView instanceof CapacitorWebView) {
            ((CapacitorWebView) capacitorWebView).setBridge(b);
        }
        b.cordovaWebView = webView;

        b.webViewListeners = pendingLaunch.listeners;

        Bundle restoredState = pendingLaunch.savedState;
        if (restoredState != null) {
            String pluginId = restoredState.getString("capacitorLastActivityPluginId");
            String methodName = restoredState.getString("capacitorLastActivityPluginMethod");
            String callJson = restoredState.getString("capacitorLastPluginCallOptions");

            // Rebuilds the pending call saved by onSaveInstanceState with callback id "-1" and the
            // persisted options. The plugin state is restored only when both its bundle and its
            // plugin are found.
            if (pluginId != null) {
                if (callJson != null) {
                    try {
                        TypedJsonObject callDataObj = new TypedJsonObject(callJson);
                        b.pluginCallForLastActivity = new PluginCall(b.msgHandler, pluginId, "-1", methodName, callDataObj);
                    } catch (JSONException ex) {
                        AppLog.error("Unable to restore plugin call, unable to parse persisted JSON object", ex);
                    }
                }

                Bundle pluginState = restoredState.getBundle("capacitorLastPluginCallBundle");

                PluginHandle pluginHandle = b.plugins.get(pluginId);
                if (pluginState != null && pluginHandle != null) {
                    Plugin plugin = pluginHandle.instance;
                    plugin.restoreState(pluginState);
                } else {
                    AppLog.warn("Unable to restore last plugin call");
                }
            }
        }

        // Assigned only after the restore steps, so lifecycle handlers that check bridge see a
        // fully built one.
        bridge = b;

        b.preferences.getBoolean("KeepRunning", true);
        // Because webView is assigned only after initBridge returns, the view and chat handlers
        // reached from here post no navigation; onCreate calls them again once webView is set.
        onNewIntent(getIntent());
    }

    public final void dispatchConfigurationChanged(Configuration configuration) {
        // The superclass runs first, then every plugin gets the new configuration; colour updates
        // follow in onConfigurationChanged.
        super.onConfigurationChanged(configuration);
        if (bridge != null) {
            for (PluginHandle pluginHandle : bridge.plugins.values()) {
                pluginHandle.instance.handleOnConfigurationChanged(configuration);
            }
        }
    }

    public final void dispatchNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (bridge != null) {
            for (PluginHandle pluginHandle : bridge.plugins.values()) {
                pluginHandle.instance.handleOnNewIntent(intent);
            }
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.onNewIntent(intent);
            }
        }
    }

    public final void resumeBridge() {
        super.onResume();
        if (bridge != null) {
            AppStatus appStatus = bridge.appStatus;
            // Marks the app active and, when a state listener exists, sends the app plugin an
            // active=true state change before each plugin's resume handler runs.
            appStatus.active = true;
            StatusListener statusListener = appStatus.listener;
            if (statusListener != null) {
                AppPlugin.sendAppStateChange(statusListener.plugin, Boolean.TRUE);
            }

            for (PluginHandle pluginHandle : bridge.plugins.values()) {
                pluginHandle.instance.handleOnResume();
            }
            if (bridge.cordovaWebView != null) {
                boolean keepRunning = bridge.preferences.getBoolean("KeepRunning", true);
                bridge.cordovaWebView.handleResume(keepRunning);
            }
            AppLog.debug("App resumed");
        }
    }

    public final void stopBridge() {
        super.onStop();
        if (bridge != null) {
            // Decrements without going below zero. For example, after two starts and one stop the
            // count is 1, the app stays active, and no inactive state change is sent.
            startCount = startCount <= 0 ? 0 : startCount - 1;
            if (startCount == 0) {
                AppStatus appStatus = bridge.appStatus;
                appStatus.active = false;
                StatusListener statusListener = appStatus.listener;
                if (statusListener != null) {
                    AppPlugin.sendAppStateChange(statusListener.plugin, Boolean.FALSE);
                }
            }
            for (PluginHandle pluginHandle : bridge.plugins.values()) {
                pluginHandle.instance.handleOnStop();
            }
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.handleStop();
            }
            AppLog.debug("App stopped");
        }
    }

    /**
     * True only while waitingForReload is set and uri is an app URI equal to retryUri once
     * fragments are removed; for example, "/feed#top" matches a retryUri of "/feed".
     */
    public final boolean isRetryUri(Uri uri) {
        if (waitingForReload && isAppUri(uri)) {
            Uri pending = retryUri;
            // Compare both addresses without their fragments.
            if (pending != null && uri != null
                    && uri.buildUpon().fragment(null).build().toString()
                            .equals(pending.buildUpon().fragment(null).build().toString())) {
                return true;
            }
        }
        return false;
    }

    public boolean waitingForReload = false;
    /**
     * The address compared by isRetryUri; it is null until it is set, and then no URI matches.
     */
    public Uri retryUri = null;

}
