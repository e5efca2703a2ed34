/*
 * Converts bigText and bigContentTitle into a platform BigTextStyle each time build runs. The
 * summary is applied only when summaryTextSet is true.
 */
package notification;

import android.app.Notification;
import android.content.Context;

/** Big text. */
public final class TextStyle extends NotificationStyle {
    public final int kind;
    public CharSequence bigText;

    public TextStyle(int kind) {
        this.kind = kind;
    }

    @Override
    public Notification.Style build(Context context) {
        Notification.BigTextStyle style = new Notification.BigTextStyle()
                .bigText(bigText)
                .setBigContentTitle(bigContentTitle);
        if (summaryTextSet) style.setSummaryText(summaryText);
        return style;
    }
}
