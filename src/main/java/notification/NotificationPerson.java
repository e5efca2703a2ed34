/*
 * Mutable description of a sender or user, turned into a platform Person on demand. A null icon
 * leaves the person without an icon; name and key pass through unchanged.
 */
package notification;

import android.app.Person;
import android.content.Context;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationPerson {
    public CharSequence name;
    public IconCompat icon;
    public String key;

    public Person toPerson(Context context) {
        return new Person.Builder()
                .setName(name)
                .setIcon(icon == null ? null : icon.toIcon(context))
                .setKey(key)
                .build();
    }
}
