package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelCreator {
    private ChannelCreator() {}

    /** Creating an existing channel again only updates its name and description. */
    public static void createChannel(NotificationManager manager, NotificationChannel channel) {
        manager.createNotificationChannel(channel);
    }
}
