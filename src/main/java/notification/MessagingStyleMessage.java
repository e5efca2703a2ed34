/*
 * One chat line that becomes a MessagingStyle.Message at build time. Text, time and sender are
 * fixed when it is constructed, while the optional image is set afterwards through its two public
 * fields.
 */
package notification;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;

/** One message line; an image is attached when both dataMimeType and dataUri are set. */
public final class MessagingStyleMessage {
    public final CharSequence text;
    public final long time;
    public final NotificationPerson person;
    public String dataMimeType;
    public Uri dataUri;

    public MessagingStyleMessage(CharSequence text, long time, NotificationPerson person) {
        this.text = text;
        this.time = time;
        this.person = person;
    }

    public Notification.MessagingStyle.Message toMessage(Context context) {
        // A null person gives a null sender, which MessagingStyle treats as a message from the
        // conversation's own user.
        Notification.MessagingStyle.Message message =
                new Notification.MessagingStyle.Message(text, time, person == null ? null : person.toPerson(context));
        // Both fields are required; if only one of them is set, the message stays text-only.
        if (dataMimeType != null && dataUri != null) message.setData(dataMimeType, dataUri);
        return message;
    }
}
