/*
 * Handler that, on message 1, checks Play services availability. For the listed result codes it
 * shows an error notification carrying a resolution PendingIntent; any other message is only
 * logged.
 */
package play.services.availability;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import base.HandlerBase;

public final class ErrorResolutionHandler extends HandlerBase {
    public final AvailabilityService availability;
    public final Context context;

    public ErrorResolutionHandler(AvailabilityService availability, Context context) {
        // Uses the calling thread's looper when it has one, otherwise the main looper, so
        // construction works on threads without a looper.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 0);
        this.availability = availability;
        // The application context is kept so this handler does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        int i = message.what;
        if (i == 1) {
            AvailabilityService availability2 = this.availability;
            int isGooglePlayServicesAvailable = availability2.isGooglePlayServicesAvailable(this.context, ConnectionResultCodes.MIN_VERSION);
            // Only the four listed result codes lead to a notification; any other result returns
            // silently.
            if (!(isGooglePlayServicesAvailable == 1 || isGooglePlayServicesAvailable == 2 || isGooglePlayServicesAvailable == 3 || isGooglePlayServicesAvailable == 9)) {
                return;
            }
            Intent errorResolutionIntent = availability2.getErrorResolutionIntent(isGooglePlayServicesAvailable, this.context, "n");
            // With no resolution intent the notification is shown without an action. Request code
            // 0 makes repeated messages reuse and update one PendingIntent.
            availability2.showErrorNotification(this.context, isGooglePlayServicesAvailable, errorResolutionIntent == null ? null : PendingIntent.getActivity(this.context, 0, errorResolutionIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        }
        Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + i);
    }
}
