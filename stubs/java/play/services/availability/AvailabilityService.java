// Stand-in for Google Play services' availability checks: reads the Play services package from
// the package manager, and posts the error notification itself.
package play.services.availability;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class AvailabilityService {
    public static final String PACKAGE = "com.google.android.gms";
    public static final String CHANNEL_ID = "play_services";
    public static final int NOTIFICATION_ID = 10436;

    public int isGooglePlayServicesAvailable(Context context, int minVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResultCodes.SERVICE_MISSING;
        }
        // Only presence, version and enabled state are checked here; the library also verifies the
        // package signature and can return other codes such as SERVICE_INVALID.
        if (info.getLongVersionCode() < minVersion) return ConnectionResultCodes.SERVICE_VERSION_UPDATE_REQUIRED;
        if (info.applicationInfo != null && !info.applicationInfo.enabled) return ConnectionResultCodes.SERVICE_DISABLED;
        return ConnectionResultCodes.SUCCESS;
    }

    /** Store page to install or update, the settings page to enable; null for other results. */
    public Intent getErrorResolutionIntent(int errorCode, Context context, String trackingSource) {
        switch (errorCode) {
            case ConnectionResultCodes.SERVICE_MISSING:
            case ConnectionResultCodes.SERVICE_VERSION_UPDATE_REQUIRED:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE))
                        .setPackage("com.android.vending");
            case ConnectionResultCodes.SERVICE_DISABLED:
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PACKAGE));
            default:
                return null;
        }
    }

    public void showErrorNotification(Context context, int errorCode, PendingIntent resolution) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
        // The text is fixed in this stub, while the library takes its notification text from
        // localized resources.
        String text = errorCode == ConnectionResultCodes.SERVICE_DISABLED
                ? "Aktifkan layanan Google Play."
                : errorCode == ConnectionResultCodes.SERVICE_MISSING
                        ? "Pasang layanan Google Play." : "Perbarui layanan Google Play.";
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Google Play services")
                .setContentText(text + " (" + errorCode + ")")
                .setContentIntent(resolution)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
