/*
 * Tests MainActivity's visible behaviour under Robolectric: startup, deep links and notification
 * taps, routing of app and foreign links, retries after load failures, the GTNative page bridge,
 * QR saving, the background-notifications dialog, pull-to-refresh, insets, dark mode and
 * downloads. The PageWebView shadow records the evaluated scripts, and the helpers read the last
 * loaded URL, the bridge object and the refresh layout. Most tests act through the WebView client
 * or the bridge, then idle the main looper so that posted tasks have run before the assertions.
 */
package com.ralratia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.nativebridge.CurrentUrlCallback;
import app.nativebridge.NativeBridge;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class MainActivityTest {
    /**
     * setup() runs create through resume; idling then runs the work the activity posted, such as
     * its first load.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * With a null intent, Robolectric gives the activity a default launch intent.
     */
    static MainActivity start() {
        return launch(null).get();
    }

    /**
     * Runs every task queued on the main looper; call it after any action that posts to the UI
     * thread.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The argument of the most recent loadUrl call on the shadowed WebView.
     */
    static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Scripts captured by the PageWebView shadow in evaluation order, so the last element is the
     * newest.
     */
    static List<String> scripts(MainActivity activity) {
        return ((PageWebView) Shadow.extract(activity.webView)).scripts;
    }

    /**
     * Depends on the layout placing the SwipeRefreshLayout as the first child of rootContainer.
     */
    static SwipeRefreshLayout refreshLayout(MainActivity activity) {
        return (SwipeRefreshLayout) activity.rootContainer.getChildAt(0);
    }

    /**
     * The object the activity registered under the JavaScript name GTNative.
     */
    static NativeBridge page(MainActivity activity) {
        return (NativeBridge) shadowOf(activity.webView).getJavascriptInterface("GTNative");
    }

    /**
     * Removes and returns the next started activity intent, or null if there is none; each call
     * uses one up.
     */
    static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A minimal main-frame GET request with a user gesture and no headers, used to call
     * WebViewClient methods directly.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startLoadsServerUrlWithBridgeAndRefreshLayout() {
        MainActivity activity = start();
        assertEquals(MainActivity.SERVER_URL, loaded(activity));
        assertNotNull(page(activity));
        // The WebView must sit inside the refresh layout.
        assertEquals(activity.webView, refreshLayout(activity).findViewById(R.id.webview));
        // The activity appends its own suffix to the default user agent.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith("RalraTiaApp/1.0"));
        assertNotNull(shadowOf(activity.webView).getDownloadListener());
        // The window's status bar starts out with the activity's statusBarColor.
        assertEquals(activity.statusBarColor, activity.getWindow().getStatusBarColor());
        // The App plugin is registered without the test adding it.
        assertNotNull(activity.bridge.plugins.get("App"));
    }

    @Test
    public void deepLinkNavigatesOnlyForAppHostAndNewAddress() {
        // A VIEW intent for an app-host link is loaded instead of SERVER_URL.
        String link = "https://harbor.example/chat/7";
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
        assertEquals(link, loaded(activity));

        ActivityController<MainActivity> controller = launch(null);
        // A foreign host is ignored, and the WebView stays on SERVER_URL.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/x")));
        idle();
        assertEquals(MainActivity.SERVER_URL, loaded(controller.get()));
        // The app link loads on a running activity too, because it differs from the current
        // address.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        idle();
        assertEquals(link, loaded(controller.get()));
    }

    @Test
    public void currentUrlComparisonIgnoresQueryFragmentAndTrailingSlash() {
        MainActivity activity = start();
        WebView webView = activity.webView;
        new CurrentUrlCallback(activity, "https://harbor.example/a?x=1#top").onReceiveValue("\"https://harbor.example/a/\"");
        assertEquals(MainActivity.SERVER_URL, loaded(activity));
        // The paths /a and /b differ, so the target is loaded.
        new CurrentUrlCallback(activity, "https://harbor.example/b").onReceiveValue("\"https://harbor.example/a\"");
        assertEquals("https://harbor.example/b", loaded(activity));
        // A value of two characters or less always reloads.
        new CurrentUrlCallback(activity, "https://harbor.example/c").onReceiveValue("\"\"");
        assertEquals("https://harbor.example/c", loaded(activity));
    }

    @Test
    public void notificationTapClearsHistoryAndOpensChat() {
        Context context = RuntimeEnvironment.getApplication();
        // Chat histories are stored under both the conversation key and the user key.
        context.getSharedPreferences("ralratia_chat", Context.MODE_PRIVATE).edit()
                .putString("msgs_chat_7", "[]").putString("msgs_7", "[]").commit();
        // The messaging service's buildChatIntent supplies the tap intent; launching with it must
        // open SERVER_URL plus chat/7.
        Intent tap = Robolectric.setupService(RalratiaMessagingService.class).buildChatIntent("7", "chat_7", null);
        MainActivity activity = launch(tap).get();
        assertEquals(MainActivity.SERVER_URL + "chat/7", loaded(activity));
        // The launch must remove both stored histories, leaving the preferences empty.
        assertTrue(context.getSharedPreferences("ralratia_chat", Context.MODE_PRIVATE).getAll().isEmpty());

        ActivityController<MainActivity> controller = launch(null);
        // On a running activity, a notification_target_url extra is loaded as given.
        controller.newIntent(new Intent().putExtra("notification_target_url", "https://harbor.example/orders/3"));
        idle();
        assertEquals("https://harbor.example/orders/3", loaded(controller.get()));
    }

    @Test
    public void chatIntentWithNeitherTargetNorUserDoesNothing() {
        MainActivity activity = start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ralratia_chat", Context.MODE_PRIVATE).edit().putString("msgs_c", "[]").commit();
        // With only a conversation id, no URL loads and the stored history is kept.
        activity.handleChatIntent(new Intent().putExtra("chat_conversation_id", "c"));
        idle();
        assertEquals(MainActivity.SERVER_URL, loaded(activity));
        assertEquals("[]", context.getSharedPreferences("ralratia_chat", Context.MODE_PRIVATE).getString("msgs_c", null));
    }

    @Test
    public void appLinksStayInWebViewOthersGoOutside() {
        MainActivity activity = start();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://www.harbor.example/p")));
        assertNull(nextStarted(activity));
        // Other hosts return true and are handed to an outside activity with the URL as data.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://other.example/p")));
        assertEquals(Uri.parse("https://other.example/p"), nextStarted(activity).getData());
        // A non-http scheme such as tel: also goes out as a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("tel:123")));
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
    }

    @Test
    public void appHostAndAppUriRules() {
        assertTrue(MainActivity.isAppHost("HARBOR.example"));
        assertTrue(MainActivity.isAppHost("www.harbor.example"));
        assertFalse(MainActivity.isAppHost("evil.harbor.example"));
        assertFalse(MainActivity.isAppHost(null));
        assertTrue(MainActivity.isAppUri(Uri.parse("http://harbor.example/x")));
        // The intent: scheme fails even with the app host, so isAppUri checks the scheme as well
        // as the host.
        assertFalse(MainActivity.isAppUri(Uri.parse("intent://harbor.example/x")));
        assertFalse(MainActivity.isAppUri(Uri.parse("https://other.example/")));
        // A blank string parses to null.
        assertNull(MainActivity.parseUri("  "));
    }

    @Test
    public void loadFailureSchedulesOneReloadUntilNextPageStart() {
        MainActivity activity = start();
        WebView webView = activity.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = "https://harbor.example/home";
        // Between two page starts, however many failures arrive, the test expects exactly one
        // reload.
        client.onPageStarted(webView, url, null);
        client.onReceivedError(webView, request(url), null);
        // The 500 response on the same load adds no second reload, as the count of 1 shows.
        client.onReceivedHttpError(webView, request(url), new android.webkit.WebResourceResponse("text/html", "utf-8", 500, "Error", Map.of(), null));
        idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // A new page start allows the next failure, here a 503, to reload again.
        client.onPageStarted(webView, url, null);
        client.onReceivedHttpError(webView, request(url), new android.webkit.WebResourceResponse("text/html", "utf-8", 503, "Error", Map.of(), null));
        idle();
        assertEquals(2, shadowOf(webView).getReloadInvocations());
        boolean[] cancelled = {false};
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
        };
        client.onPageStarted(webView, url, null);
        // An untrusted-certificate error must be cancelled through the handler and also triggers a
        // reload.
        client.onReceivedSslError(webView, handler, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
                (android.net.http.SslCertificate) null, url));
        idle();
        assertTrue(cancelled[0]);
        assertEquals(3, shadowOf(webView).getReloadInvocations());

        refreshLayout(activity).setRefreshing(true);
        // Page finish must stop the spinner, and the last script run is the colour-scheme one.
        client.onPageFinished(webView, url);
        idle();
        assertFalse(refreshLayout(activity).isRefreshing());
        assertTrue(scripts(activity).get(scripts(activity).size() - 1).contains("gt-native-color-scheme"));
    }

    @Test
    public void retryUriMatchesOnlyTheWaitingAppPage() {
        MainActivity activity = start();
        activity.retryUri = Uri.parse("https://harbor.example/a#x");
        activity.waitingForReload = true;
        // Fragments are ignored, so #x and #y both match /a.
        assertTrue(activity.isRetryUri(Uri.parse("https://harbor.example/a#y")));
        // A different path or host does not match.
        assertFalse(activity.isRetryUri(Uri.parse("https://harbor.example/b")));
        assertFalse(activity.isRetryUri(Uri.parse("https://other.example/a")));
        activity.waitingForReload = false;
        // With waitingForReload false, not even the exact page matches.
        assertFalse(activity.isRetryUri(Uri.parse("https://harbor.example/a")));
    }

    @Test
    public void pageBridgeCalls() throws Exception {
        MainActivity activity = start();
        NativeBridge page = page(activity);
        // Without night mode the bridge reports light.
        assertEquals("light", page.getNativeColorScheme());

        page.openAutostartSettings();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" followed by the application id.
        assertEquals("package:com.ralratia.app", settings.getDataString());

        page.openExternalUrl("https://other.example/doc");
        assertEquals(Uri.parse("https://other.example/doc"), nextStarted(activity).getData());

        // A foreign page is loaded first, showing that retry goes to retryUri whatever the current
        // address is.
        activity.webView.loadUrl("https://other.example/");
        activity.retryUri = Uri.parse("https://harbor.example/feed");
        page.retryConnection();
        idle();
        assertEquals("https://harbor.example/feed", loaded(activity));
        // Without a retryUri, retry opens START_URL; clearHistory must have been called as well.
        activity.retryUri = null;
        page.retryConnection();
        idle();
        assertEquals(MainActivity.START_URL, loaded(activity));
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());

        // Disabling pull refresh clears ready and disables the layout itself.
        page.setPullRefreshEnabled(false);
        assertFalse(activity.ready);
        assertFalse(refreshLayout(activity).isEnabled());

        page.setPullRefreshTheme("dark");
        // The spinner is the layout's second child; its background colour is read through
        // reflection.
        Object spinner = refreshLayout(activity).getChildAt(1);
        java.lang.reflect.Method background = spinner.getClass().getMethod("getBackgroundColor");
        background.setAccessible(true);
        // Dark gives 0xFF1A1A19; switching back to light gives opaque white.
        assertEquals(0xFF1A1A19, background.invoke(spinner));
        page.setPullRefreshTheme("light");
        assertEquals(0xFFFFFFFF, background.invoke(spinner));

        refreshLayout(activity).setRefreshing(true);
        // stopPullRefresh ends a spinner that is running.
        page.stopPullRefresh();
        assertFalse(refreshLayout(activity).isRefreshing());

        // #112233 parses to 0xFF112233 and becomes the status bar colour; isDark true leaves
        // lightAppearance false.
        page.setStatusBarColor("#112233", true);
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
        assertFalse(activity.lightAppearance);
        // An unparseable colour leaves both the colour and the appearance unchanged.
        page.setStatusBarColor("not a colour", false);
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
        assertFalse(activity.lightAppearance);
    }

    @Test
    public void saveQRCodeWritesPngThroughMediaStore() throws Exception {
        MainActivity activity = start();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The test expects the first insert into Downloads to yield this URI and captures the
        // written bytes there.
        Uri expected = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1");
        resolver.registerOutputStream(expected, written);

        // The base64 payload is decoded and written through the resolver; the size check expects
        // eight bytes.
        page(activity).saveQRCode("iVBORw0KGgo=", "qr.png");
        assertEquals("qr.png", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Download/exampleapp", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(8, written.size());
        // The user is told from another thread, through the UI thread.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            // Polls up to 100 times, 20 ms apart (about two seconds), idling the main looper each
            // time so the posted toast can run.
            Thread.sleep(20);
            idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("qr.png"));

        // Invalid base64 writes nothing, and the insert count stays at one.
        page(activity).saveQRCode("%%% not base64", "bad.png");
        assertEquals(1, resolver.getInsertStatements().size());
    }

    @Test
    public void backgroundPromptDisablesDoneStepsAndOpensSettings() {
        MainActivity activity = start();
        // With true, the positive button is disabled and the negative one stays usable.
        page(activity).showBackgroundNotificationsPrompt(true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
        // The negative button opens the battery optimisation request.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent battery = nextStarted(activity);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());

        page(activity).showBackgroundNotificationsPrompt(false);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // With false, the positive button is enabled and opens the app details page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(activity).getAction());
        page(activity).showBackgroundNotificationsPrompt(false);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button only dismisses the dialog; no activity is started.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void pullToRefreshReloadsOnlyAtTopWhenAllowed() throws Exception {
        MainActivity activity = start();
        SwipeRefreshLayout layout = refreshLayout(activity);
        // At scroll 0 with refresh allowed, the child cannot scroll up, so a pull may start.
        assertFalse(layout.canChildScrollUp());
        activity.webView.scrollTo(0, 100);
        // Scrolled down by 100, the pull is blocked.
        assertTrue(layout.canChildScrollUp());
        activity.webView.scrollTo(0, 0);
        page(activity).setPullRefreshEnabled(false);
        // Back at the top but disabled by the page, the pull is still blocked.
        assertTrue(layout.canChildScrollUp());

        // The refresh listener is a private SwipeRefreshLayout field, so it is fetched through
        // reflection and called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // One refresh causes exactly one reload.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void insetsPadRootAndTellPageOnlyOnChange() {
        MainActivity activity = start();
        ViewGroup root = activity.rootContainer;
        // The bars give a top of 24 and a bottom of 48; the visible keyboard covers 300 at the
        // bottom.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
                .setVisible(WindowInsets.Type.ime(), true)
                .build();
        root.dispatchApplyWindowInsets(insets);
        idle();
        // The bottom padding follows the keyboard's 300, not the bar's 48.
        assertEquals(24, root.getPaddingTop());
        assertEquals(300, root.getPaddingBottom());
        List<String> scripts = scripts(activity);
        String last = scripts.get(scripts.size() - 1);
        // The page gets the keyboard height above the bar, 300 minus 48 = 252px, as a CSS variable
        // and in a gt:keyboard-inset event.
        assertTrue(last.contains("'--gt-keyboard-inset','252px'"));
        assertTrue(last.contains("gt:keyboard-inset"));
        int count = scripts.size();

        // The same insets are sent again after the padding is reset: the padding is applied again,
        // but no new script runs because the value has not changed.
        root.setPadding(0, 0, 0, 0);
        root.dispatchApplyWindowInsets(insets);
        idle();
        assertEquals(count, scripts.size());
        assertEquals(300, root.getPaddingBottom());
    }

    @Test
    public void darkModeSetsForceDarkAndTellsPage() {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = controller.get();
        // In day mode, forced dark starts off.
        assertEquals(WebSettings.FORCE_DARK_OFF, activity.webView.getSettings().getForceDark());
        // +night changes the qualifiers, and the configuration change passes the new night mode to
        // the activity.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
        assertEquals(WebSettings.FORCE_DARK_ON, activity.webView.getSettings().getForceDark());
        // The page is told mode dark, and the bridge reports dark afterwards.
        assertTrue(scripts(activity).get(scripts(activity).size() - 1).contains("var mode='dark'"));
        assertEquals("dark", page(activity).getNativeColorScheme());
    }

    @Test
    public void downloadGoesToDownloadManagerElseOutside() {
        MainActivity activity = start();
        // The cookie set for the file's URL must be sent with the request, together with the
        // page's user agent.
        android.webkit.CookieManager.getInstance().setCookie("https://harbor.example/f.pdf", "sid=1");
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(
                "https://harbor.example/f.pdf", "UA/1", "attachment; filename=f.pdf", "application/pdf", 10);
        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        List<Pair<String, String>> headers = shadowOf(manager.getRequest(0)).getRequestHeaders();
        assertTrue(headers.toString().contains("sid=1"));
        assertTrue(headers.toString().contains("UA/1"));
        // The title comes from the filename in Content-Disposition.
        assertEquals("f.pdf", shadowOf(manager.getRequest(0)).getTitle().toString());

        // An ftp URL is handed to an outside activity with the URL as data.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("ftp://harbor.example/f", "UA", null, null, 0);
        assertEquals(Uri.parse("ftp://harbor.example/f"), nextStarted(activity).getData());
    }
}
