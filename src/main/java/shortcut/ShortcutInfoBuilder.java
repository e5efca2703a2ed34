/*
 * Plain mutable settings for one conversation shortcut, read by ShortcutPublisher.pushShortcut.
 * id, shortLabel and intents go into calls that are always made; longLabel, locusId and icon are
 * used only when non-null.
 */
package shortcut;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.LocusIdCompat;
import androidx.core.graphics.drawable.IconCompat;

import notification.NotificationPerson;

/** A conversation shortcut's settings, as ChatNotificationTask sets them. */
public final class ShortcutInfoBuilder {
    public Context context;
    public String id;
    public CharSequence shortLabel;
    public CharSequence longLabel;
    public Intent[] intents;
    public NotificationPerson[] persons;
    public boolean longLived;
    public LocusIdCompat locusId;
    public IconCompat icon;
}
