/*
 * Builds and posts a conversation-style chat notification for one incoming message, run as a
 * background Runnable. run() first gets a circular avatar from a shared static cache or by
 * download. It then saves any attached image under the cache dir and exposes it through a
 * FileProvider URI. Next it appends the message to a per-conversation history stored as JSON in
 * SharedPreferences, and publishes a long-lived conversation shortcut. Last, it builds a messaging
 * style from that history and notifies under an id derived from the conversation key. The order
 * matters: the avatar feeds the shortcut and every style person, and the history and attachment
 * feed the style.
 */
package app.nativebridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.core.content.LocusIdCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.ralratia.app.RalratiaMessagingService;
import com.ralratia.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import channels.NotificationChannels;
import holder.ImageAttachment;
import notification.ChannelCreator;
import notification.ConversationStyle;
import notification.MessagingStyleMessage;
import notification.NotifManagerCompat;
import notification.NotificationBuilder;
import notification.NotificationPerson;
import shortcut.ShortcutInfoBuilder;
import shortcut.ShortcutPublisher;

/**
 * All fields are final and set only by the constructor, so run() works from a fixed snapshot of
 * the incoming message.
 */
public final class ChatNotificationTask implements Runnable {
    public final RalratiaMessagingService service;
    public final String avatarUrl;
    public final String imageUrl;
    public final String messageId;
    public final String roomId;
    public final String conversationId;
    public final String senderName;
    public final String messageText;
    public final boolean isReply;
    public final boolean isGroup;
    public final String groupName;
    public final String launchTarget;

    public ChatNotificationTask(
            RalratiaMessagingService service,
            String avatarUrl,
            String imageUrl,
            String messageId,
            String roomId,
            String conversationId,
            String senderName,
            String messageText,
            boolean isReply,
            boolean isGroup,
            String groupName,
            String launchTarget
    ) {
        this.service = service;
        this.avatarUrl = avatarUrl;
        this.imageUrl = imageUrl;
        this.messageId = messageId;
        this.roomId = roomId;
        this.conversationId = conversationId;
        this.senderName = senderName;
        this.messageText = messageText;
        this.isReply = isReply;
        this.isGroup = isGroup;
        this.groupName = groupName;
        this.launchTarget = launchTarget;
    }

    @Override
    public final void run() {
        RalratiaMessagingService svc = service;
        Bitmap largeIcon = null;
        // The cache is read under its own lock, but the lock is released during the download. Two
        // tasks for the same URL can therefore both download, and the later put simply overwrites
        // the earlier one.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            HashMap<String, Bitmap> cache = RalratiaMessagingService.cache;
            synchronized (cache) {
                largeIcon = cache.get(avatarUrl);
            }
            if (largeIcon == null) {
                Bitmap downloaded = RalratiaMessagingService.downloadBitmap(avatarUrl);
                // A failed or zero-sized download leaves largeIcon null, so nothing is cached and
                // later steps fall back to the resource icon.
                if (downloaded != null && downloaded.getWidth() > 0 && downloaded.getHeight() > 0) {
                    // avatar is cropped into a 104dp circle
                    int size = Math.max(1, Math.round(104 * svc.getResources().getDisplayMetrics().density));
                    Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    BitmapShader shader = new BitmapShader(downloaded, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Matrix matrix = new Matrix();
                    // Center-crop: the larger ratio makes the shorter side fill the square.
                    // Example: size 312 (density 3) and a 600x400 image give scale max(0.52, 0.78)
                    // = 0.78, so the image becomes 468x312; dx = (312 - 468) / 2 = -78 and dy = 0,
                    // trimming 78px from each side.
                    float scale = Math.max(size / (float) downloaded.getWidth(), size / (float) downloaded.getHeight());
                    float dx = (size - downloaded.getWidth() * scale) * 0.5f;
                    float dy = (size - downloaded.getHeight() * scale) * 0.5f;
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                    shader.setLocalMatrix(matrix);
                    paint.setShader(shader);
                    // Only the disc is painted, so the corners of the ARGB_8888 bitmap stay
                    // transparent.
                    c.drawCircle(size * 0.5f, size * 0.5f, size * 0.5f, paint);
                    largeIcon = b;
                }
                if (largeIcon != null) {
                    synchronized (cache) {
                        // The cache is bounded at 20 entries by clearing the whole map when full
                        // rather than evicting one, so right after a clear it holds only this
                        // avatar.
                        if (cache.size() >= 20) {
                            cache.clear();
                        }
                        cache.put(avatarUrl, largeIcon);
                    }
                }
            }
        }
        // One timestamp serves as the fallback file name, the history entry time and the
        // notification's when, so all three agree.
        long timestamp = System.currentTimeMillis();
        ImageAttachment imageRes = null;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Bitmap downloadedImage = RalratiaMessagingService.downloadBitmap(imageUrl);
            if (downloadedImage != null) {
                try {
                    File dir = new File(svc.getCacheDir(), "chat_notifications");
                    // If the directory cannot be created, the attachment is silently skipped and
                    // the message posts without an image.
                    if (dir.exists() || dir.mkdirs()) {
                        boolean hasAlpha = downloadedImage.hasAlpha();
                        // PNG is used only when the bitmap has alpha, so transparency survives;
                        // opaque images go to JPEG at quality 90 to keep files smaller.
                        String extension = hasAlpha ? ".png" : ".jpg";
                        String mimeType = hasAlpha ? "image/png" : "image/jpeg";
                        // A blank messageId falls back to the timestamp. Characters outside
                        // A-Za-z0-9._- become underscores, e.g. "msg:42/a" becomes "msg_42_a.jpg".
                        // A repeated messageId overwrites the same file.
                        String baseName = RalratiaMessagingService.firstNonBlank(messageId, String.valueOf(timestamp));
                        String fileName = RalratiaMessagingService.firstNonBlank(baseName, String.valueOf(System.currentTimeMillis())).trim();
                        File imageFile = new File(dir, fileName.replaceAll("[^A-Za-z0-9._-]", "_") + extension);
                        FileOutputStream stream = new FileOutputStream(imageFile);
                        boolean compressed = downloadedImage.compress(hasAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, hasAlpha ? 100 : 90, stream);
                        stream.close();
                        // The attachment is recorded only if compress reports success; otherwise
                        // imageRes stays null.
                        if (compressed) {
                            // The authority must match a FileProvider configured for this package;
                            // otherwise getUriForFile throws and the outer catch drops the
                            // attachment.
                            Uri uri = FileProvider.getUriForFile(svc, svc.getPackageName() + ".fileprovider", imageFile);
                            if (uri != null) {
                                try {
                                    // System UI renders the notification in another process, so it
                                    // needs a read grant on the URI. A failed grant is ignored and
                                    // the message still posts.
                                    svc.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } catch (Exception ignored) {}
                            }
                            imageRes = new ImageAttachment(16, uri, mimeType);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("ChatHubFCM", "chat image attachment failed: " + ex.getMessage());
                }
            }
        }
        // The conversation key comes from the first non-blank of roomId, conversationId,
        // senderName, then "ralratia", sanitized like the file name: "room #7" becomes
        // "chat_room__7".
        String safeRoom = RalratiaMessagingService.firstNonBlank(roomId, conversationId, senderName, "ralratia");
        String conversationKey = "chat_" + safeRoom.trim().replaceAll("[^A-Za-z0-9._-]", "_");
        // messageText must not be null, since trim() runs unguarded.
        String safeMessageText = messageText.trim();
        // An image-only message gets placeholder text so its history entry and content text are
        // not blank.
        if (safeMessageText.isEmpty() && imageUrl != null && !imageUrl.isEmpty()) {
            safeMessageText = "📷 Gambar";
        }
        SharedPreferences prefs = svc.getSharedPreferences("ralratia_chat", android.content.Context.MODE_PRIVATE);
        String prefKey = "msgs_" + conversationKey;
        JSONArray history;
        try {
            history = new JSONArray(prefs.getString(prefKey, "[]"));
            boolean found = false;
            // A reply whose id matches a stored entry only rewrites that entry's text, keeping its
            // original time, sender and image, and the history does not grow.
            if (isReply && messageId != null && !messageId.isEmpty()) {
                for (int i = 0; i < history.length(); i++) {
                    JSONObject obj = history.getJSONObject(i);
                    if (messageId.equals(obj.optString("id", null))) {
                        obj.put("text", safeMessageText);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                JSONObject obj = new JSONObject();
                obj.put("text", safeMessageText);
                obj.put("time", timestamp);
                obj.put("sender", senderName);
                obj.put("id", messageId);
                RalratiaMessagingService.putImageFields(obj, imageRes);
                history.put(obj);
                // Only the 5 newest entries are kept, dropping from the front, so the notification
                // shows at most 5 messages.
                while (history.length() > 5) {
                    history.remove(0);
                }
            }
            // apply() writes asynchronously; the in-memory history is used below either way.
            prefs.edit().putString(prefKey, history.toString()).apply();
        } catch (Exception ex) {
            Log.e("ChatHubFCM", "prefs error: " + ex.getMessage());
            history = new JSONArray();
            JSONObject fallbackMsg = new JSONObject();
            try {
                fallbackMsg.put("text", safeMessageText);
                fallbackMsg.put("time", timestamp);
                fallbackMsg.put("sender", senderName);
                fallbackMsg.put("id", messageId);
                RalratiaMessagingService.putImageFields(fallbackMsg, imageRes);
                history.put(fallbackMsg);
            } catch (Exception ignored) {}
        }
        Intent openIntent = svc.buildChatIntent(conversationId, conversationKey, launchTarget);
        // The request code and notification id both hash the conversation key, and masking clears
        // the sign bit (-5 becomes 2147483643). Each conversation thus reuses one PendingIntent,
        // refreshed by FLAG_UPDATE_CURRENT, and one notification that each new message replaces.
        PendingIntent pending = PendingIntent.getActivity(svc, ("chat-request:" + conversationKey).hashCode() & Integer.MAX_VALUE, openIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int notifId = ("chat-notification:" + conversationKey).hashCode() & Integer.MAX_VALUE;
        NotifManagerCompat nm = new NotifManagerCompat(svc);
        // Notification channels exist only from Android O, so the channel is created there before
        // posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = NotificationChannels.newChannel();
            NotificationChannels.configure(ch);
            NotificationChannels.finish(ch);
            ChannelCreator.createChannel(nm.manager, ch);
        }
        // selfPerson represents the sender and youPerson the device user. The fixed key
        // "ralratia:self" keeps the user identity stable across notifications.
        NotificationPerson selfPerson = svc.buildNotificationInfo(conversationKey, conversationId, senderName, largeIcon);
        NotificationPerson youPerson = new NotificationPerson();
        youPerson.name = "ChatHub";
        youPerson.icon = null;
        youPerson.key = "ralratia:self";
        try {
            ShortcutInfoBuilder si = new ShortcutInfoBuilder();
            si.context = svc;
            si.id = conversationKey;
            // Labels over 25 characters are cut to 24 plus an ellipsis, 25 in total. The null
            // check covers firstNonBlank returning null.
            String shortLabel = RalratiaMessagingService.firstNonBlank(senderName, "ChatHub");
            if (shortLabel == null) shortLabel = "ChatHub";
            else shortLabel = shortLabel.trim();
            if (shortLabel.length() > 25) shortLabel = shortLabel.substring(0, 24) + "…";
            si.shortLabel = shortLabel;
            si.longLabel = RalratiaMessagingService.firstNonBlank(senderName, "ChatHub");
            si.intents = new Intent[] { svc.buildChatIntent(conversationId, conversationKey, launchTarget) };
            si.persons = new NotificationPerson[] { selfPerson };
            si.longLived = true;
            si.locusId = new LocusIdCompat(conversationKey);
            // set icon: prefer the avatar bitmap, otherwise the notification icon
            if (largeIcon != null) {
                si.icon = IconCompat.createWithAdaptiveBitmap(largeIcon);
            } else {
                si.icon = IconCompat.createWithResource(svc.getResources(), svc.getPackageName(), R.drawable.ic_notification);
            }
            // These checks throw into the catch below, which only logs. The notification is still
            // posted, just without a published shortcut.
            if (TextUtils.isEmpty(si.shortLabel)) {
                throw new IllegalArgumentException("Shortcut must have a non-empty label");
            }
            if (si.intents == null || si.intents.length == 0) {
                throw new IllegalArgumentException("Shortcut must have an intent");
            }
            if (si.locusId == null) {
                si.locusId = new LocusIdCompat(si.id);
            }
            si.longLived = true;
            ShortcutPublisher.pushShortcut(svc, si);
        } catch (Exception ex) {
            Log.w("ChatHubFCM", "conversation shortcut failed: " + ex.getMessage());
        }
        // In group mode the title is groupName, or senderName when groupName is blank.
        ConversationStyle style = new ConversationStyle(youPerson);
        style.groupConversation = isGroup;
        if (isGroup) {
            style.conversationTitle = RalratiaMessagingService.firstNonBlank(groupName, senderName);
        }
        try {
            // Each stored entry is rebuilt as a style message, and missing fields fall back to the
            // current message's values. Every sender is given the same largeIcon avatar.
            for (int i = 0; i < history.length(); i++) {
                JSONObject msg = history.getJSONObject(i);
                String text = msg.optString("text", safeMessageText);
                long time = msg.optLong("time", timestamp);
                String sender = msg.optString("sender", senderName);
                NotificationPerson who = svc.buildNotificationInfo(conversationKey, conversationId, sender, largeIcon);
                MessagingStyleMessage styleMsg = new MessagingStyleMessage(text, time, who);
                String uriStr = msg.optString("image_uri", "");
                String mime = msg.optString("image_mime", "");
                // An image is attached only when both URI and MIME type were stored. Grants are
                // repeated because older entries' URIs also need read access.
                if (!uriStr.isEmpty() && !mime.isEmpty()) {
                    Uri uri = Uri.parse(uriStr);
                    styleMsg.dataMimeType = mime;
                    styleMsg.dataUri = uri;
                    if (uri != null) {
                        try {
                            svc.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception ignored) {}
                    }
                }
                ArrayList messages = style.messages;
                messages.add(styleMsg);
                // The style keeps at most 25 messages, oldest dropped first.
                if (messages.size() > 25) {
                    messages.remove(0);
                }
            }
        } catch (Exception ex) {
            Log.e("ChatHubFCM", "style build error: " + ex.getMessage());
            MessagingStyleMessage fallback = new MessagingStyleMessage(safeMessageText, timestamp, selfPerson);
            if (imageRes != null) {
                String mimeType = imageRes.mimeType;
                Uri uri = imageRes.uri;
                fallback.dataMimeType = mimeType;
                fallback.dataUri = uri;
                if (uri != null) {
                    try {
                        svc.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception ignored) {}
                }
            }
            ArrayList messages = style.messages;
            messages.add(fallback);
            if (messages.size() > 25) {
                messages.remove(0);
            }
        }
        NotificationBuilder nb = new NotificationBuilder(svc, "ralratia-channel");
        nb.notification.icon = R.drawable.ic_notification;
        // The title is the group name (or sender) in group mode, otherwise the sender.
        nb.contentTitle = NotificationBuilder.limitText(isGroup ? RalratiaMessagingService.firstNonBlank(groupName, senderName) : senderName);
        nb.contentText = NotificationBuilder.limitText(safeMessageText);
        nb.setStyle(style);
        nb.contentIntent = pending;
        // Auto-cancel dismisses the notification when it is tapped, which fires the chat
        // PendingIntent.
        nb.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        nb.category = Notification.CATEGORY_MESSAGE;
        nb.priority = Notification.PRIORITY_HIGH;
        nb.color = 0xFFD4222E;
        nb.notification.when = timestamp;
        nb.showWhen = true;
        // The badge number equals the history size shown, between 1 and 5 in normal operation.
        nb.number = history.length();
        nb.badgeIconType = Notification.BADGE_ICON_SMALL;
        // The shortcut id and locus id use the same key as the published shortcut, tying this
        // notification to that conversation.
        nb.shortcutId = conversationKey;
        nb.locusId = new LocusIdCompat(conversationKey);
        if (largeIcon != null) nb.setLargeIcon(largeIcon);
        nm.notify(notifId, nb.build());
    }
}
