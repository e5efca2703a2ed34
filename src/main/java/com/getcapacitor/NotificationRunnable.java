/*
 * Runs one of two jobs chosen by kind: kind 0 passes the four strings to the callback of a
 * CallbackHolder target, and any other kind treats the target as the messaging service and posts a
 * high-priority promo notification. The notification path first downloads the banner through the
 * service's downloadBitmap. It then creates the channel on Android 8.0 and later, builds a view
 * intent carrying the target URL, picks a picture or big-text style, and posts through
 * NotifManagerCompat. Both the PendingIntent request code and the notification id come from the
 * target URL, or from the title when it is null, so pushes for one target replace each other.
 */
package com.getcapacitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import com.ralratia.app.RalratiaMessagingService;
import com.ralratia.app.MainActivity;
import com.ralratia.app.R;

import messaging.NotificationChannels;

import notification.ChannelCreator;
import notification.NotifManagerCompat;
import notification.NotificationBuilder;
import notification.NotificationStyle;
import notification.PictureStyle;
import notification.TextStyle;

/**
 * Every field is final and set once in the constructor, so run reads a fixed snapshot on whichever
 * executor thread picks the instance up.
 */
public final class NotificationRunnable implements Runnable {
  /**
   * Must be a CallbackHolder when kind is 0 and a RalratiaMessagingService otherwise; any other
   * type fails the cast in run with a ClassCastException.
   */
  public final Object target;
  public final String imageUrl;
  public final String title;
  public final String body;
  public final String targetUrl;
  /**
   * Only 0 is tested; every other value, including the 1 and 2 that the service passes, takes the
   * notification path.
   */
  public final int kind;

  public NotificationRunnable(Object target, String imageUrl, String title, String body, String targetUrl, int kind) {
    this.kind = kind;
    this.target = target;
    this.imageUrl = imageUrl;
    this.title = title;
    this.body = body;
    this.targetUrl = targetUrl;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        ((CallbackHolder) this.target).callback.invoke(this.imageUrl, this.title, this.body, this.targetUrl);
        return;
      default:
        // Promo push: download the banner, make sure the channel exists, then post the notification.
        RalratiaMessagingService ralratiaMessagingService = (RalratiaMessagingService) this.target;
        // downloadBitmap returns null on any failure, including a null imageUrl, where new URL
        // throws; a null result selects the big-text style below.
        Bitmap bitmap = RalratiaMessagingService.downloadBitmap(this.imageUrl);
        NotifManagerCompat notifManagerCompat = new NotifManagerCompat(ralratiaMessagingService);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          NotificationChannel channel = NotificationChannels.createChannel();
          NotificationChannels.configureChannel(channel);
          NotificationChannels.configureChannelExtras(channel);
          ChannelCreator.createChannel(notifManagerCompat.manager, channel);
        }
        Intent intent = new Intent(ralratiaMessagingService, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The same pair of flags as in buildChatIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String targetUrl = this.targetUrl;
        if (targetUrl != null && !targetUrl.isEmpty()) {
          intent.putExtra("notification_target_url", targetUrl);
          intent.setData(Uri.parse(RalratiaMessagingService.normalizeUrl(targetUrl)));
        }
        // The request code is a hash with its sign bit cleared, so the same target reuses and
        // updates one PendingIntent. An empty targetUrl still hashes "push-request:" and not the
        // title.
        PendingIntent contentIntent = PendingIntent.getActivity(ralratiaMessagingService, "push-request:".concat(targetUrl != null ? targetUrl : this.title).hashCode() & Integer.MAX_VALUE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String body = this.body;
        NotificationStyle style;
        // With a bitmap the expanded view shows the picture, with the title and body as its header
        // and summary; without one the body is shown as expanding text.
        if (bitmap != null) {
          PictureStyle pictureStyle = new PictureStyle();
          style = pictureStyle;
          pictureStyle.picture = IconCompat.createWithBitmap(bitmap);
          pictureStyle.bigLargeIcon = null;
          pictureStyle.bigLargeIconSet = true;
          style.bigContentTitle = NotificationBuilder.limitText(this.title);
          style.summaryText = NotificationBuilder.limitText(body);
          style.summaryTextSet = true;
        } else {
          TextStyle textStyle = new TextStyle(0);
          style = textStyle;
          textStyle.bigText = NotificationBuilder.limitText(body);
        }
        NotificationBuilder notificationBuilder = new NotificationBuilder(ralratiaMessagingService, "ralratia-push");
        notificationBuilder.notification.icon = R.drawable.ic_notification;
        notificationBuilder.contentTitle = NotificationBuilder.limitText(this.title);
        notificationBuilder.contentText = NotificationBuilder.limitText(body);
        notificationBuilder.setStyle(style);
        notificationBuilder.contentIntent = contentIntent;
        // Auto-cancel removes the notification once it is tapped; PRIORITY_HIGH matters only
        // before Android 8.0, where channels do not yet exist.
        notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        notificationBuilder.priority = Notification.PRIORITY_HIGH;
        notificationBuilder.color = 0xFFD4222E;
        notificationBuilder.showWhen = true;
        notificationBuilder.visibility = Notification.VISIBILITY_PUBLIC;
        notificationBuilder.category = Notification.CATEGORY_PROMO;
        // The mask clears the sign bit so the id is never negative, so a hash of -1 becomes
        // 2147483647. Because the prefix differs from the request code, the two numbers differ for
        // the same target. An empty targetUrl hashes only "push-notification:", so all such pushes
        // share one id and replace each other.
        notifManagerCompat.notify("push-notification:".concat(targetUrl == null ? this.title : targetUrl).hashCode() & Integer.MAX_VALUE, notificationBuilder.build());
        return;
    }
  }
}
