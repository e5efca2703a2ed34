// Stand-in for Google Play services' API exception: an exception carrying a Status, whose message
// is the status message.
package api;

import com.google.android.gms.common.api.Status;

public class ErrorAvailability extends Exception {
    public final Status status;

    public ErrorAvailability(Status status) {
        super(status.statusMessage);
        this.status = status;
    }
}
