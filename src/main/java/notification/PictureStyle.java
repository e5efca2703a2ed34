/*
 * Turns the picture and its optional settings into a platform BigPictureStyle when the
 * notification is built. The *Set flags tell "not given" apart from an explicit null.
 */
package notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

/** Big picture; with bigLargeIconSet the expanded view shows bigLargeIcon (null hides it). */
public final class PictureStyle extends NotificationStyle {
    public IconCompat picture;
    public IconCompat bigLargeIcon;
    public boolean bigLargeIconSet;

    @Override
    public Notification.Style build(Context context) {
        // picture must be set and able to give a bitmap, because getBitmap is called on it without
        // a check.
        Notification.BigPictureStyle style = new Notification.BigPictureStyle()
                .bigPicture(picture.getBitmap())
                .setBigContentTitle(bigContentTitle);
        if (bigLargeIconSet) {
            style.bigLargeIcon(bigLargeIcon == null ? null : bigLargeIcon.getBitmap());
        }
        // Without summaryTextSet the style gets no summary, even when summaryText holds a value.
        if (summaryTextSet) style.setSummaryText(summaryText);
        return style;
    }
}
