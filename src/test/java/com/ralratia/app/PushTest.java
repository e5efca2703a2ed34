/*
 * Drives the messaging service end to end against a local HTTP server that serves a real PNG, a
 * non-image body, an oversized declared body, and 404 for everything else. deliver() turns
 * key/value pairs into a messaging intent and runs the service through create, startCommand and
 * destroy. It then waits for the service's executor and returns every notification posted so far.
 * The tests check channel choice, banner fallback, chat history trimming and editing in shared
 * preferences, avatar processing, shortcuts, tap intents and the static helpers. Notifications
 * build up across deliver calls in one test unless they are cancelled.
 */
package com.ralratia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    HttpServer server;
    String base;
    final Context context = RuntimeEnvironment.getApplication();

    /** Serves /pic.png (a 40x20 picture made here), /notes.txt (no image), /big (too large), else 404. */
    @Before
    public void serve() throws Exception {
        // A 40x20 solid blue picture is compressed once to PNG, so /pic.png returns decodable
        // bytes; downloadBitmap later expects a width of 40.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is why base is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every path except /pic.png gets the bytes of "hello", so /notes.txt is a 200
            // response that does not decode as an image, and unknown paths are a 404 with a body.
            byte[] body = path.equals("/pic.png") ? png.toByteArray() : "hello".getBytes();
            if (path.equals("/big")) {
                // Declares 11 MiB (11 * 1024 * 1024 = 11534336 bytes) but writes nothing, so any
                // rejection must come from the declared length or the missing body.
                exchange.sendResponseHeaders(200, 11L * 1024 * 1024);
            } else {
                exchange.sendResponseHeaders(path.equals("/pic.png") || path.equals("/notes.txt") ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Arguments are key, value pairs; an odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    List<Notification> deliver(String... keyValues) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(context, RalratiaMessagingService.class);
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        RalratiaMessagingService service = Robolectric.buildService(RalratiaMessagingService.class, intent)
                .create().startCommand(0, 1).destroy().get();
        // awaitTermination returns true only after a shutdown, so this also expects the service to
        // have shut its executor down by the time destroy returns.
        assertTrue(service.executor.awaitTermination(30, TimeUnit.SECONDS));
        // Returns all notifications held by the shadow, not only the new one, so get(0) relies on
        // each test starting empty or cancelling first.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static String text(Notification n, String key) {
        CharSequence value = n.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    JSONArray history(String key) throws Exception {
        // Chat history is a JSON array string kept in the ralratia_chat preferences; a missing key
        // reads as an empty array.
        return new JSONArray(context.getSharedPreferences("ralratia_chat", Context.MODE_PRIVATE).getString(key, "[]"));
    }

    @Test
    public void promoShowsBannerOrFallsBackToText() throws Exception {
        // A relative redirect_url is expected to become an absolute URL on the app's base host in
        // the tap data, while the raw value is kept in notification_target_url.
        Notification n = deliver("title", "Sale", "body", "50% off", "large_banner", base + "/pic.png",
                "redirect_url", "/promo/1").get(0);
        assertEquals("ralratia-push", n.getChannelId());
        assertEquals("Sale", text(n, Notification.EXTRA_TITLE));
        assertEquals("50% off", text(n, Notification.EXTRA_TEXT));
        // Either picture extra is accepted.
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE) || n.extras.containsKey(Notification.EXTRA_PICTURE_ICON));
        assertEquals(Uri.parse("https://harbor.example/promo/1"), tap(n).getData());
        assertEquals("/promo/1", tap(n).getStringExtra("notification_target_url"));

        // Both a 404 and a non-image body must fall back to big-text style with no picture.
        for (String banner : new String[] {"/missing", "/notes.txt"}) {
            // Cancelling first makes get(0) the notification from this delivery.
            context.getSystemService(NotificationManager.class).cancelAll();
            n = deliver("title", "Sale", "body", "text only", "large_banner", base + banner).get(0);
            assertEquals("text only", text(n, Notification.EXTRA_BIG_TEXT));
            assertFalse(n.extras.containsKey(Notification.EXTRA_PICTURE));
        }
    }

    @Test
    public void chatPushShowsConversationKeepsHistoryAndPublishesShortcut() throws Exception {
        // The conversation id "room 1" is expected to appear with an underscore for the space in
        // the history key, the shortcut id and the tap extras.
        String[] chat = {"type", "chat", "sender_name", "Ana", "chat_from_user_id", "7", "chat_conversation_id", "room 1",
                "image", base + "/pic.png", "chat_is_group", "yes", "conversation_title", "Team"};
        // Six messages go into one conversation; the history keeps only five, so msg 1 is dropped
        // and msg 2 comes first.
        for (int i = 1; i <= 6; i++) {
            deliver(concat(chat, "body", "msg " + i, "chat_id", "m" + i));
        }
        JSONArray history = history("msgs_chat_room_1");
        assertEquals(5, history.length());
        assertEquals("msg 2", history.getJSONObject(0).getString("text"));

        // Editing m4 posts one notification and replaces the text in place: after trimming, the
        // history is m2, m3, m4, m5, m6, so m4 sits at index 2.
        List<Notification> posted = deliver(concat(chat, "body", "edited", "chat_id", "m4", "chat_is_edit", "1"));
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("ralratia-channel", n.getChannelId());
        assertEquals("Team", text(n, Notification.EXTRA_CONVERSATION_TITLE));
        assertEquals("edited", history("msgs_chat_room_1").getJSONObject(2).getString("text"));
        Parcelable[] messages = n.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
        assertEquals(5, messages.length);
        assertEquals(5, n.number);

        // The avatar is cached under its URL. It is expected to be 104 dp square in pixels,
        // rounded, for example 104 px at density 1.0.
        Bitmap avatar = (Bitmap) RalratiaMessagingService.cache.get(base + "/pic.png");
        int size = Math.round(104 * context.getResources().getDisplayMetrics().density);
        assertEquals(size, avatar.getWidth());
        // The corner pixel must be fully transparent while the centre keeps the source blue, so
        // the picture is masked rather than only scaled.
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        assertEquals(Color.BLUE, avatar.getPixel(size / 2, size / 2));

        // A long-lived dynamic shortcut is published under the same id the notification links to.
        List<ShortcutInfo> shortcuts = context.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals("chat_room_1", shortcuts.get(0).getId());
        assertTrue(shortcuts.get(0).isLongLived());
        assertEquals("chat_room_1", n.getShortcutId());

        Intent open = tap(n);
        assertEquals("7", open.getStringExtra("chat_from_user_id"));
        assertEquals("chat_room_1", open.getStringExtra("chat_conversation_id"));
        // The tap data is built from chat_from_user_id on the app's base host, not from the
        // conversation id.
        assertEquals(Uri.parse("https://harbor.example/chat/7"), open.getData());
    }

    @Test
    public void chatAttachmentIsSharedAndImageOnlyGetsPlaceholder() throws Exception {
        // There is no type of chat, yet chat_id and chat_file are expected to make this a chat.
        // The blank body gets an image placeholder, and with no conversation id the sender name
        // becomes the history key, spaces turned to underscores.
        deliver("sender_name", "A sender with a very long name here", "body", " ", "chat_id", "a/b:1",
                "chat_file", base + "/pic.png");
        JSONArray history = history("msgs_chat_A_sender_with_a_very_long_name_here");
        assertEquals("📷 Gambar", history.getJSONObject(0).getString("text"));
        assertTrue(history.getJSONObject(0).getString("image_uri").startsWith("content://com.ralratia.app.fileprovider/"));
        // The attachment file name comes from chat_id with "/" and ":" replaced, so "a/b:1"
        // becomes a_b_1.png.
        assertTrue(new File(context.getCacheDir(), "chat_notifications/a_b_1.png").isFile());
        ShortcutInfo shortcut = context.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        // The short label keeps the first 24 characters of the 35-character name and adds an
        // ellipsis.
        assertEquals("A sender with a very lon…", shortcut.getShortLabel().toString());
    }

    @Test
    public void bannerOnChatPushWins() throws Exception {
        // Even with type chat, a large_banner makes this a promo on the push channel.
        Notification n = deliver("type", "chat", "sender_name", "Ana", "title", "Promo", "body", "b",
                "large_banner", base + "/pic.png").get(0);
        assertEquals("ralratia-push", n.getChannelId());
    }

    @Test
    public void regularPushShowsTextAndOpensTarget() throws Exception {
        // An absolute target_url is expected to be used unchanged as the tap data.
        Notification n = deliver("title", "Hi", "body", "There", "target_url", "https://harbor.example/orders").get(0);
        assertEquals("ralratia-push", n.getChannelId());
        assertEquals("Hi", text(n, Notification.EXTRA_TITLE));
        assertEquals("There", text(n, Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("https://harbor.example/orders"), tap(n).getData());
    }

    @Test
    public void emptyDataPostsNothing() throws Exception {
        // An intent with no extras must post nothing.
        assertTrue(deliver().isEmpty());
    }

    @Test
    public void helperRules() {
        // firstNonBlank skips null and whitespace-only values and returns the first other one
        // untrimmed (" b"), or null when there is none.
        assertEquals(" b", RalratiaMessagingService.firstNonBlank(null, "  ", " b", "c"));
        assertNull(RalratiaMessagingService.firstNonBlank(" ", null));
        // normalizeUrl trims and puts the base host before paths starting with "/". It leaves
        // absolute URLs and other relative strings as they are, and turns null into "".
        assertEquals("https://harbor.example/chat/5", RalratiaMessagingService.normalizeUrl(" /chat/5 "));
        assertEquals("http://x.example/a", RalratiaMessagingService.normalizeUrl("http://x.example/a"));
        assertEquals("chat/5", RalratiaMessagingService.normalizeUrl("chat/5"));
        assertEquals("", RalratiaMessagingService.normalizeUrl(null));
        // isTruthy trims and ignores case, accepting "yes" and "1" but not "on" or null.
        assertTrue(RalratiaMessagingService.isTruthy(" YES "));
        assertTrue(RalratiaMessagingService.isTruthy("1"));
        assertFalse(RalratiaMessagingService.isTruthy("on"));
        assertFalse(RalratiaMessagingService.isTruthy(null));
    }

    @Test
    public void downloadBitmapRefusesBadStatusAndOversizeBody() {
        assertEquals(40, RalratiaMessagingService.downloadBitmap(base + "/pic.png").getWidth());
        assertNull(RalratiaMessagingService.downloadBitmap(base + "/missing"));
        // A 404 and a body declared over the limit both give null, not a partial bitmap.
        assertNull(RalratiaMessagingService.downloadBitmap(base + "/big"));
    }

    /**
     * Joins two arrays so each chat delivery can add its own pairs to the shared ones.
     */
    static String[] concat(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
