/*
 * Looks up the platform NotificationManager once, at construction, and forwards notify calls to
 * it; posting again with the same id replaces the earlier notification.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotifManagerCompat {
    public final NotificationManager manager;

    public NotifManagerCompat(Context context) {
        this.manager = context.getSystemService(NotificationManager.class);
    }

    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
