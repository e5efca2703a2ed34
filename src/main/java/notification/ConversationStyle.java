/*
 * Holds a conversation's title, group flag and messages, and turns them into a platform
 * MessagingStyle only when the notification is built. The user and each message convert their
 * NotificationPerson with the context at that moment.
 */
package notification;

import android.app.Notification;
import android.content.Context;

import java.util.ArrayList;

/** A MessagingStyle conversation seen by {@link #user}. */
public final class ConversationStyle extends NotificationStyle {
    public final NotificationPerson user;
    public boolean groupConversation;
    public CharSequence conversationTitle;
    public final ArrayList<MessagingStyleMessage> messages = new ArrayList<>();

    public ConversationStyle(NotificationPerson user) {
        this.user = user;
    }

    @Override
    public Notification.Style build(Context context) {
        Notification.MessagingStyle style = new Notification.MessagingStyle(user.toPerson(context))
                .setConversationTitle(conversationTitle)
                .setGroupConversation(groupConversation);
        // Messages are added in list order, and MessagingStyle keeps that order, so callers append
        // them in the order they should appear.
        for (MessagingStyleMessage message : messages) {
            style.addMessage(message.toMessage(context));
        }
        return style;
    }
}
