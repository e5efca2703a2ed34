/*
 * Builds the push channel for promo and regular notifications in three calls applied in order to
 * one object: createChannel gives it high importance, configureChannel sets the description, and
 * configureChannelExtras turns on vibration. Registering the channel is the caller's job.
 */
package messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The push (promo and regular) channel, built in three steps. */
public final class NotificationChannels {
    public static final String PUSH_CHANNEL_ID = "ralratia-push";

    private NotificationChannels() {}

    public static NotificationChannel createChannel() {
        return new NotificationChannel(PUSH_CHANNEL_ID, "Notifikasi", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("Promo dan info terbaru");
    }

    public static void configureChannelExtras(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
