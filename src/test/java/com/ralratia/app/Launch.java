/*
 * Selects one of two modes from system properties. If push is set, it runs only the service path
 * and returns, so url is ignored. Notifications are read from the shadowed NotificationManager
 * only after the service has been destroyed and its executor awaited.
 */
package com.ralratia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's host here: starts MainActivity (with a VIEW intent for -Durl=...) and prints the URL
 * the WebView loaded, or delivers -Dpush="key=value,..." to RalratiaMessagingService and prints
 * each posted notification. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String push = System.getProperty("push");
        if (push != null) {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(context, RalratiaMessagingService.class);
            // Pairs are split on commas and then on the first '=': "title=Hi,body" gives
            // title="Hi" and body="". Keys are trimmed; values are not.
            for (String pair : push.split(",")) {
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0].trim(), kv.length > 1 ? kv[1] : "");
            }
            RalratiaMessagingService service = Robolectric.buildService(RalratiaMessagingService.class, intent)
                    .create().startCommand(0, 1).destroy().get();
            // Waits at most 60 seconds for the executor before the notifications are read.
            service.executor.awaitTermination(60, TimeUnit.SECONDS);
            for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("channel=" + n.getChannelId()
                        + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            return;
        }
        String url = System.getProperty("url");
        Intent intent = new Intent(context, MainActivity.class);
        // Without url the launch intent has no action or data, so the activity takes its default
        // start path.
        if (url != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling the main looper runs work the activity posted before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(shadowOf(activity.webView).getLastLoadedUrl());
    }
}
