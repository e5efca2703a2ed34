package com.ralratia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.nativebridge.NativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startLoadsServerUrlWithBridgeAndRefreshLayout() {
        MainActivity activity = start();
        assertEquals(MainActivity.SERVER_URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("GTNative") instanceof NativeBridge);
        ViewGroup root = activity.rootContainer;
        assertTrue(root.getChildAt(0) instanceof SwipeRefreshLayout);
        assertEquals(activity.webView, root.getChildAt(0).findViewById(R.id.webview));
        assertNotNull(activity.bridge.v.get("App"));
    }
}
