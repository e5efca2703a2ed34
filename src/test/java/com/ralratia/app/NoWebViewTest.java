/*
 * Checks how MainActivity behaves when no WebView can be built: the MissingWebView shadow,
 * registered through @Config, makes every WebView constructor call in the test throw. The test
 * expects the activity to leave its bridge null and to put a text view holding the no_webview
 * string in the content frame.
 */
package com.ralratia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoWebViewTest.MissingWebView.class)
public class NoWebViewTest {
    /** A device whose WebView can't be created. */
    @Implements(WebView.class)
    public static class MissingWebView extends ShadowWebView {
        /**
         * Layout inflation builds views with the (Context, AttributeSet) constructor, so failing
         * this one is enough to make a layout holding a WebView fail to inflate.
         */
        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            throw new IllegalStateException("no WebView provider");
        }
    }

    @Test
    public void layoutThatFailsToInflateShowsNoWebView() {
        // Runs setup (create, start, resume) and then pause and stop, so the fallback screen must
        // also survive the later lifecycle steps without a WebView.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().get();
        assertNull(activity.bridge);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The fallback must be the first child of the content frame, and it must be a TextView, or
        // the cast fails.
        assertEquals(activity.getString(R.string.no_webview), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
