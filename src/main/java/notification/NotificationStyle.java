package notification;

import android.app.Notification;
import android.content.Context;

/** An expanded notification style; the summary is used only when summaryTextSet. */
public abstract class NotificationStyle {
    public CharSequence bigContentTitle;
    public CharSequence summaryText;
    public boolean summaryTextSet;

    public abstract Notification.Style build(Context context);
}
