/*
 * Tests, under Robolectric, how MainActivity passes its lifecycle to bridge plugins, reports the
 * app state to the page, routes activity and permission results by request code, and saves and
 * restores a pending plugin call. Each test registers ProbePlugin by adding it to pluginClasses
 * before setup, so it is loaded with the other plugins. The probe records each hook as a string,
 * and the tests compare those lists. The page's side is read from the scripts that the PageWebView
 * shadow captured.
 */
package com.ralratia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.TypedJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class LifecycleTest {
    /** A plugin of the app's own, declaring request code 42, that notes each hook it gets. */
    @NativePlugin(name = "Probe", requestCodes = 42)
    public static class ProbePlugin extends Plugin {
        /**
         * Hooks append their names in call order; a test clears the list when it wants to ignore
         * the calls made during setup.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void handleOnStart() { calls.add("start"); }
        @Override public void handleOnRestart() { calls.add("restart"); }
        @Override public void handleOnResume() { calls.add("resume"); }
        @Override public void handleOnPause() { calls.add("pause"); }
        @Override public void handleOnStop() { calls.add("stop"); }
        @Override public void handleOnDestroy() { calls.add("destroy"); }
        @Override public void handleOnNewIntent(Intent intent) { calls.add("newIntent"); }
        @Override public void handleOnConfigurationChanged(Configuration c) { calls.add("configuration"); }
        /**
         * The request code is part of the entry, so the test can check which codes reached this
         * plugin.
         */
        @Override public void handleOnActivityResult(int code, int result, Intent data) { calls.add("activityResult " + code); }
        @Override public void handleRequestPermissionsResult(int code, String[] p, int[] g) { calls.add("permissions " + code); }
    }

    /**
     * build() only creates the controller without running any lifecycle step, so the probe class
     * is in pluginClasses before the activity is created.
     */
    static ActivityController<MainActivity> build() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().pluginClasses.add(ProbePlugin.class);
        return controller;
    }

    static ProbePlugin probe(MainActivity activity) {
        return (ProbePlugin) activity.bridge.plugins.get("Probe").instance;
    }

    /**
     * Walks the captured scripts from the newest backwards and returns the first one that contains
     * the text, or null if none does.
     */
    static String lastScript(MainActivity activity, String containing) {
        List<String> scripts = MainActivityTest.scripts(activity);
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).contains(containing)) return scripts.get(i);
        }
        return null;
    }

    @Test
    public void lifecycleReachesPluginsCordovaAndPage() throws Exception {
        // setup() runs create, start and resume; idling then lets the posted scripts run.
        ActivityController<MainActivity> controller = build().setup();
        MainActivity activity = controller.get();
        MainActivityTest.idle();
        // After launch the page must get an appStateChange with isActive:true, and the bridge must
        // agree.
        assertTrue(lastScript(activity, "appStateChange").contains("isActive:true"));
        assertTrue(activity.bridge.appStatus.active);

        // After pause and stop the app is inactive, and the page also gets a document-level pause
        // event.
        controller.pause().stop();
        MainActivityTest.idle();
        assertTrue(lastScript(activity, "appStateChange").contains("isActive:false"));
        assertFalse(activity.bridge.appStatus.active);
        assertTrue(lastScript(activity, "document.dispatchEvent").contains("'pause'"));

        // Restart and resume must dispatch the matching resume event to the page.
        controller.restart().resume();
        MainActivityTest.idle();
        assertTrue(lastScript(activity, "document.dispatchEvent").contains("'resume'"));
        // A new intent and a configuration change must reach the plugin as newIntent and
        // configuration entries.
        controller.newIntent(new Intent());
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // Two starts and one stop leave the app active.
        activity.onStart();
        // This stop follows two starts, and the assertion expects the app to stay active.
        controller.pause().stop();
        assertTrue(activity.bridge.appStatus.active);
        controller.destroy();
        // Trace: newIntent from the launch intent during setup, then start and resume; pause,
        // stop, restart, start, resume; newIntent and configuration; the manual onStart; pause and
        // stop; then destroy. No resume follows the manual onStart because none was called.
        assertEquals(List.of("newIntent", "start", "resume", "pause", "stop", "restart", "start", "resume", "newIntent",
                "configuration", "start", "pause", "stop", "destroy"), probe(activity).calls);
        // Destroy must end the bridge's handler thread; join waits up to five seconds before the
        // check.
        activity.bridge.handlerThread.join(5000);
        assertFalse(activity.bridge.handlerThread.isAlive());
    }

    @Test
    public void resultsGoToThePluginThatDeclaredTheCode() throws Exception {
        MainActivity activity = build().setup().get();
        // A call for Probe is placed as the one waiting for an activity result.
        PluginCall kept = new PluginCall(activity.bridge.msgHandler, "Probe", "-1", "pick", new TypedJsonObject());
        activity.bridge.pluginCallForLastActivity = kept;
        probe(activity).calls.clear();
        // ProbePlugin declares code 42; results with code 7 must not reach it.
        activity.onActivityResult(42, 1, null);
        activity.onActivityResult(7, 1, null);
        activity.onRequestPermissionsResult(42, new String[] {"p"}, new int[] {0});
        activity.onRequestPermissionsResult(7, new String[] {"p"}, new int[] {0});
        // Only the two code-42 results appear, one of each kind.
        assertEquals(List.of("activityResult 42", "permissions 42"), probe(activity).calls);
        // Handling the result hands the waiting call to the plugin as its saved call and empties
        // the bridge's slot.
        assertSame(kept, probe(activity).getSavedCall());
        assertNull(activity.bridge.pluginCallForLastActivity);
    }

    @Test
    public void pendingPluginCallIsRestoredAndSavedAgain() {
        // The saved state holds plugin id, method, options JSON and a nested bundle that keeps the
        // plugin's JSON under _json.
        Bundle pluginState = new Bundle();
        pluginState.putString("_json", "{\"a\":1}");
        Bundle saved = new Bundle();
        saved.putString("capacitorLastActivityPluginId", "Probe");
        saved.putString("capacitorLastActivityPluginMethod", "pick");
        saved.putString("capacitorLastPluginCallOptions", "{\"a\":1}");
        saved.putBundle("capacitorLastPluginCallBundle", pluginState);
        // setup(saved) passes the bundle to both onCreate and onRestoreInstanceState.
        ActivityController<MainActivity> controller = build().setup(saved);
        PluginCall call = controller.get().bridge.pluginCallForLastActivity;
        assertEquals("Probe", call.pluginId);
        assertEquals("pick", call.methodName);
        // The options JSON becomes the call's data, so a reads as 1, not the default 0.
        assertEquals(1, (int) call.data.getIntOrDefault("a", 0));

        Bundle out = new Bundle();
        // Saving writes the same four entries back, so a pending call survives another recreation.
        controller.saveInstanceState(out);
        assertEquals("Probe", out.getString("capacitorLastActivityPluginId"));
        assertEquals("pick", out.getString("capacitorLastActivityPluginMethod"));
        assertEquals("{\"a\":1}", out.getString("capacitorLastPluginCallOptions"));
        assertEquals("{\"a\":1}", out.getBundle("capacitorLastPluginCallBundle").getString("_json"));

        // If the options are not valid JSON, no call is restored, yet the activity still starts
        // and loads SERVER_URL.
        saved.putString("capacitorLastPluginCallOptions", "{not json");
        MainActivity started = build().setup(saved).get();
        assertNull(started.bridge.pluginCallForLastActivity);
        assertEquals(MainActivity.SERVER_URL, org.robolectric.Shadows.shadowOf(started.webView).getLastLoadedUrl());
    }
}
