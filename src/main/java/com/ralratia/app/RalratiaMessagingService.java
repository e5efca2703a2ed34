/*
 * Turns each incoming push data message into one queued job. A non-empty large_banner gives a
 * banner NotificationRunnable; a type of "chat" or a non-empty sender_name gives a
 * ChatNotificationTask; anything else gives a text-only NotificationRunnable. firstNonBlank picks
 * the first usable value among several alternative keys for targets, conversation ids and group
 * names. The static helpers that download and shrink a banner and that normalize relative URLs are
 * called from NotificationRunnable, and the instance helpers build a notification person and a
 * chat deep-link intent.
 */
package com.ralratia.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

import com.getcapacitor.NotificationRunnable;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.nativebridge.ChatNotificationTask;

import messaging.PushMessage;

import holder.ImageAttachment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import notification.NotificationPerson;

/**
 * One single-thread executor per service instance runs the handlers in arrival order, off the
 * calling thread. It is shut down when the instance is destroyed; queued handlers still finish.
 */
public class RalratiaMessagingService extends FirebaseMessagingService {

  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public static final HashMap cache = new HashMap<>();
  /**
   * 10 MiB, or 10485760 bytes, checked against the declared Content-Length and again against the
   * bytes actually read, since the header can be absent.
   */
  private static final long MAX_BANNER_BYTES = 10L * 1024 * 1024;

  @Override
  public final void onNewToken(String token) {
    // Nothing is done with a new token here.
  }

  @Override
  public void onDestroy() {
    executor.shutdown();
    super.onDestroy();
  }

  @Override
  public final void onMessageReceived(PushMessage remoteMessage) {
    HashMap<String, String> data = remoteMessage.getData();
    // A message with no data pairs queues nothing.
    if (data.isEmpty()) return;

    String imageUrl = data.get("large_banner");
    // A whitespace-only value still counts as a banner here; its download then fails and the promo
    // falls back to the text style.
    if (imageUrl != null && !imageUrl.isEmpty()) {
      // ═══════════════════════════════════════════════════════════
      //  Path 1: Promo notification with a large_banner image.
      //  The banner is downloaded and shown by NotificationRunnable.
      // ═══════════════════════════════════════════════════════════
      String title = data.get("title");
      String body = data.get("body");
      String bannerUrl = data.get("large_banner");
      // Key order sets priority: a blank redirect_url is skipped, so a redirect_url of " " with a
      // target_url of "/x" gives "/x". All four blank gives null.
      String targetUrl = firstNonBlank(
        data.get("redirect_url"),
        data.get("notification_target_url"),
        data.get("target_url"),
        data.get("click_action")
      );
      // A missing title becomes "Harbor" and a missing body becomes "", so the runnable never gets
      // null text.
      executor.execute(new NotificationRunnable(this, bannerUrl, title != null ? title : "Harbor", body != null ? body : "", targetUrl, 1));
      return;
    } else {
      // ═══════════════════════════════════════════════════════════
      //  Path 2: Chat push — type "chat" or a sender name present.
      //  Handed to ChatNotificationTask with the conversation details.
      // ═══════════════════════════════════════════════════════════
      String chatType = data.get("type");
      String senderId = data.get("sender_name");
      boolean isChat = "chat".equals(chatType) || (senderId != null && !senderId.isEmpty());
      String senderIdTitle = data.get("title");
      String body = data.get("body");
      // Only the exact string "1" counts here, unlike isTruthy below, which also accepts "true",
      // "yes" and surrounding spaces.
      boolean isReply = "1".equals(data.get("chat_is_edit"));

      // A non-chat message falls out of this branch and reaches the regular notification path
      // below.
      if (!isChat) {
        // Not a chat push — shown as a regular notification below.
      } else {
        String image = data.get("image");
        String fromUserId = data.get("chat_from_user_id");
        String file = data.get("chat_file");
        String chatId = data.get("chat_id");
        String targetUrl = firstNonBlank(
          data.get("notification_target_url"),
          data.get("gtprotect_discussion_url"),
          data.get("target_url")
        );
        // Falls back through conversation keys to the sender's user id and finally to sender_name,
        // and is null when all are blank.
        String conversationId = firstNonBlank(
          data.get("chat_conversation_id"),
          data.get("conversation_id"),
          data.get("chat_room_id"),
          fromUserId,
          senderId
        );
        String groupName = firstNonBlank(
          data.get("conversation_title"),
          data.get("chat_group_name")
        );
        boolean isGroup = isTruthy(data.get("chat_is_group"))
          || isTruthy(data.get("is_group"));

        // Only a null sender_name falls back to the title: a "chat" message with sender_name ""
        // keeps "" as the sender.
        String safeSender = senderId != null ? senderId : (senderIdTitle != null ? senderIdTitle : "Harbor");
        String safeText = body != null ? body : "";
        String safeTargetUrl = targetUrl;
        String safeConversationId = conversationId;

        executor.execute(new ChatNotificationTask(
          this,
          image,
          file,
          chatId,
          safeConversationId,
          fromUserId,
          safeSender,
          safeText,
          isReply,
          isGroup,
          groupName,
          safeTargetUrl
        ));
        // Returning here keeps a chat push from also being posted as a regular notification.
        return;
      }
    }

    // ═══════════════════════════════════════════════════════════
    //  Path 3: Regular notification (title + body + target URL).
    // ═══════════════════════════════════════════════════════════
    String title = data.get("title");
    String body = data.get("body");
    String targetUrl = firstNonBlank(
      data.get("redirect_url"),
      data.get("notification_target_url"),
      data.get("target_url"),
      data.get("click_action")
    );

    // The null image makes downloadBitmap fail and return null, so this notification always uses
    // the big-text style.
    executor.execute(new NotificationRunnable(this, null,
        title != null ? title : "Harbor",
        body != null ? body : "",
        targetUrl, 2));
  }

  // ═══════════════════════════════════════════════════════════
  //  Helpers — bitmap download, person builder, deep-link intents
  // ═══════════════════════════════════════════════════════════

  public static Bitmap downloadBitmap(String imageUrl) {
    // Timeouts of 8 and 15 seconds bound a stalled download, and only a final 200 is accepted
    // after redirects. Any exception, including a null or malformed URL, is logged and gives null,
    // and the finally block always disconnects.
    HttpURLConnection conn = null;
    try {
      URL url = new URL(imageUrl);
      conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(8000);
      conn.setReadTimeout(15000);
      conn.setInstanceFollowRedirects(true);
      conn.connect();
      int code = conn.getResponseCode();
      if (code != 200) { android.util.Log.w("HarborFCM", "HTTP " + code + " for " + imageUrl); return null; }
      if (conn.getContentLengthLong() > MAX_BANNER_BYTES) { android.util.Log.w("HarborFCM", "Image too large for " + imageUrl); return null; }
      java.io.InputStream in = new java.io.BufferedInputStream(conn.getInputStream());
      java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int len;
      long total = 0;
      while ((len = in.read(buf)) > 0) {
        total += len;
        if (total > MAX_BANNER_BYTES) {
          in.close();
          android.util.Log.w("HarborFCM", "Image too large for " + imageUrl);
          return null;
        }
        baos.write(buf, 0, len);
      }
      in.close();
      byte[] data = baos.toByteArray();
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      // A bounds-only pass reads the size without allocating pixels; if the bytes are not an
      // image, the sizes come back as -1, the loop below is skipped and the full decode returns
      // null.
      BitmapFactory.decodeByteArray(data, 0, data.length, opts);
      int sample = 1;
      int maxDim = Math.max(opts.outWidth, opts.outHeight);
      // Halves until the next halving would go under 1024: for 4000 by 3000, 4000/2 is 2000, so
      // sample becomes 2, then 4000/4 is 1000, so it stops.
      while (maxDim / (sample * 2) >= 1024) {
        sample *= 2;
      }
      opts.inJustDecodeBounds = false;
      opts.inSampleSize = sample;
      Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
      if (bmp == null) { android.util.Log.w("HarborFCM", "decodeByteArray returned null for " + imageUrl); return null; }
      // Cap the resolution at 1024px, keeping the aspect ratio.
      int origW = bmp.getWidth();
      int origH = bmp.getHeight();
      if (origW > 1024 || origH > 1024) {
        // Continuing the 4000 by 3000 example, the 2000 by 1500 decode gives a ratio of min(0.512,
        // 0.683) = 0.512 and ends at 1024 by 768.
        float ratio = Math.min(1024f / origW, 1024f / origH);
        int newW = (int)(origW * ratio);
        int newH = (int)(origH * ratio);
        bmp = Bitmap.createScaledBitmap(bmp, newW, newH, true);
      }
      return bmp;
    } catch (Exception e) {
      android.util.Log.e("HarborFCM", "downloadBitmap failed for " + imageUrl + ": " + e.getMessage());
      return null;
    } finally {
      if (conn != null) conn.disconnect();
    }
  }

  /**
   * The name falls back to "Harbor" and the key to fallbackKey, which is null when both are blank;
   * without an avatar the app's notification drawable is the icon.
   */
  public final NotificationPerson buildNotificationInfo(String fallbackKey, String key, String name, Bitmap avatar) {
    String displayName = firstNonBlank(name, "Harbor");
    String personKey = firstNonBlank(key, fallbackKey);
    IconCompat icon;
    if (avatar != null) {
      icon = IconCompat.createWithBitmap(avatar);
    } else {
      icon = IconCompat.createWithResource(getResources(), getPackageName(), R.drawable.ic_notification);
    }
    NotificationPerson info = new NotificationPerson();
    info.name = displayName;
    info.icon = icon;
    info.key = personKey;
    return info;
  }

  public final Intent buildChatIntent(String fromUserId, String conversationId, String targetUrl) {
    Intent intent = new Intent(this, MainActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    // Pull existing activity to top if it exists, else create new
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    String safeUrl = normalizeUrl(targetUrl);
    if (!safeUrl.isEmpty()) {
      intent.putExtra("notification_target_url", safeUrl);
      intent.setData(Uri.parse(safeUrl));
    }

    if (fromUserId != null && !fromUserId.isEmpty()) {
      intent.putExtra("chat_from_user_id", fromUserId);
      if (safeUrl.isEmpty()) {
        String fallbackUrl = "https://harbor.example/chat/" + Uri.encode(fromUserId);
        if (!fallbackUrl.isEmpty()) {
          intent.setData(Uri.parse(fallbackUrl));
        }
      }
    }
    // Added even when conversationId is null.
    intent.putExtra("chat_conversation_id", conversationId);
    return intent;
  }

  /**
   * Skips null and whitespace-only values but returns the winner untrimmed: firstNonBlank(null, "
   * ", " a ") gives " a ".
   */
  public static String firstNonBlank(String... values) {
    for (String value : values) {
      if (value != null && !value.trim().isEmpty()) {
        return value;
      }
    }
    return null;
  }

  /**
   * Only a leading slash gets the domain; absolute http and https URLs and other strings such as
   * "chat/1" come back trimmed but otherwise unchanged.
   */
  public static String normalizeUrl(String url) {
    final String prddomain = "https://harbor.example/";
    String safeUrl = url == null ? "" : url.trim();
    if (safeUrl.isEmpty()) return "";
    if (safeUrl.startsWith("http://") || safeUrl.startsWith("https://")) {
      return safeUrl;
    }

    if (safeUrl.startsWith("/")) {
      // Remove leading slash for concatenation
      return prddomain + safeUrl.substring(1);
    }
    return safeUrl;
  }

  /**
   * Case and surrounding spaces are ignored, so " Yes " is true, while "0", "on" and null are
   * false.
   */
  public static boolean isTruthy(String value) {
    if (value == null) return false;
    String normalized = value.trim().toLowerCase();
    return "1".equals(normalized)
      || "true".equals(normalized)
      || "yes".equals(normalized);
  }

  public static void putImageFields(JSONObject payload, ImageAttachment attachment) {
    // A null attachment leaves the payload untouched; any exception, such as a null uri, is
    // swallowed, so the image_uri key may be written without image_mime.
    if (attachment == null) return;
    try {
      payload.put("image_uri", attachment.uri.toString());
      payload.put("image_mime", attachment.mimeType);
    } catch (Exception ignored) {}
  }
}
