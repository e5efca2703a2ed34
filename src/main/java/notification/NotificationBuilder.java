/*
 * build() copies the fields into a platform Notification.Builder for channelId. setFlag edits only
 * the flags of the inner notification, and build() ORs those into the result after the builder has
 * finished, so they add to the builder's own flags instead of replacing them. The style is
 * converted only when one is set, and the locus ID only on Android 10 and later. Each build() call
 * makes a new notification from the fields as they are at that moment.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.content.LocusIdCompat;

/**
 * Collects a notification's settings in fields, as its callers set them, and builds it with
 * Notification.Builder. {@link #notification} carries the small icon, time and flags.
 */
public final class NotificationBuilder {
    /** The platform cuts longer texts; they are cut here first. */
    public static final int MAX_TEXT_LENGTH = 5120;

    public final Context context;
    public final String channelId;
    /**
     * build() reads only icon, when and flags from this object.
     */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public String category;
    public int priority;
    public int color;
    public boolean showWhen;
    public int number;
    public int badgeIconType;
    public String shortcutId;
    public LocusIdCompat locusId;
    public int visibility;
    public NotificationStyle style;
    public Bitmap largeIcon;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitText(CharSequence text) {
        // Null and short texts are returned unchanged; a 6000-character text comes back as its
        // first 5120 characters.
        if (text == null || text.length() <= MAX_TEXT_LENGTH) return text;
        return text.subSequence(0, MAX_TEXT_LENGTH);
    }

    public void setStyle(NotificationStyle style) {
        this.style = style;
    }

    public void setFlag(int flag, boolean on) {
        // Sets or clears a single bit: with flags 0x10 and flag 0x2, on gives 0x12 and off leaves
        // 0x10.
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    public void setLargeIcon(Bitmap icon) {
        this.largeIcon = icon;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setShowWhen(showWhen)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setCategory(category)
                .setPriority(priority)
                .setColor(color)
                .setNumber(number)
                .setBadgeIconType(badgeIconType)
                .setShortcutId(shortcutId)
                .setVisibility(visibility)
                .setLargeIcon(largeIcon);
        if (style != null) builder.setStyle(style.build(context));
        if (locusId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setLocusId(locusId.toLocusId());
        }
        Notification built = builder.build();
        // The OR keeps every flag the builder set and adds the caller's flags on top.
        built.flags |= notification.flags;
        return built;
    }
}
