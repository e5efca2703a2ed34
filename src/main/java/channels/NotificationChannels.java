/*
 * Builds the chat notification channel in three calls that run in order on one object: newChannel
 * creates it with high importance, configure sets its description, and finish enables badges.
 * Registering the channel is left to the caller.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The chat channel, built in three steps. */
public final class NotificationChannels {
    public static final String CHAT_CHANNEL_ID = "ralratia-channel";

    private NotificationChannels() {}

    public static NotificationChannel newChannel() {
        return new NotificationChannel(CHAT_CHANNEL_ID, "Pesan Chat", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configure(NotificationChannel channel) {
        channel.setDescription("Pesan chat baru");
    }

    public static void finish(NotificationChannel channel) {
        channel.setShowBadge(true);
    }
}
