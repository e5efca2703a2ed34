/*
 * Exception for a Play install error code, wrapping it in a Status whose message describeError
 * builds. The code is formatted before the zero check runs, because the super call must come
 * first. The Status constructor accepts any status without checks.
 */
package appupdate;

import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Locale;

import api.ErrorAvailability;
import installerrors.InstallErrorMaps;

public final class InstallErrorException extends ErrorAvailability {
    public InstallErrorException(int i) {
        super(new Status(i, describeError(i), null, null));
        if (i == 0) {
            throw new IllegalArgumentException("errorCode should not be 0.");
        }
    }

    private static String describeError(int i) {
        Locale locale = Locale.getDefault();
        HashMap<Integer, String> messages = InstallErrorMaps.messages;
        Integer code = i;
        String details;
        // The doc link is added only when both maps know the code; otherwise details is empty,
        // e.g. code 999 gives "Install Error(999): ".
        if (messages.containsKey(code) && InstallErrorMaps.codeNames.containsKey(code)) {
            details = messages.get(code)
                    + " (https://developer.android.com/reference/com/google/android/play/core/install/model/InstallErrorCode#"
                    + InstallErrorMaps.codeNames.get(code) + ")";
        } else {
            details = "";
        }
        return String.format(locale, "Install Error(%d): %s", i, details);
    }

    public InstallErrorException(Status status) {
        super(status);
    }
}
