/*
 * Converts a ShortcutInfoBuilder into a platform ShortcutInfo: each NotificationPerson becomes a
 * Person, optional fields are set only when present, and the result goes to ShortcutManager as a
 * dynamic shortcut.
 */
package shortcut;

import android.app.Person;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

public final class ShortcutPublisher {
    private ShortcutPublisher() {}

    /**
     * Publishes (or updates) a dynamic conversation shortcut. Long-lived conversation shortcuts
     * exist from Android 11; older versions get none.
     */
    public static void pushShortcut(Context context, ShortcutInfoBuilder info) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        // A null persons array gives an empty Person array rather than null.
        Person[] persons = new Person[info.persons == null ? 0 : info.persons.length];
        for (int i = 0; i < persons.length; i++) persons[i] = info.persons[i].toPerson(context);
        // info.id, shortLabel and intents are passed straight to the builder without a null check.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, info.id)
                .setShortLabel(info.shortLabel)
                .setIntents(info.intents)
                .setPersons(persons)
                .setLongLived(info.longLived);
        if (info.longLabel != null) builder.setLongLabel(info.longLabel);
        if (info.locusId != null) builder.setLocusId(info.locusId.toLocusId());
        if (info.icon != null) builder.setIcon(info.icon.toIcon(context));
        // pushDynamicShortcut adds a shortcut or updates the one with the same id, so repeated
        // calls for one conversation keep a single shortcut.
        context.getSystemService(ShortcutManager.class).pushDynamicShortcut(builder.build());
    }
}
