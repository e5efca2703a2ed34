// Stand-in for Play Core's install error tables: message and constant name of each documented
// InstallErrorCode.
package installerrors;

import java.util.HashMap;

public final class InstallErrorMaps {
    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> codeNames = new HashMap<>();

    static {
        add(-2, "ERROR_UNKNOWN", "Something went wrong, cause unknown.");
        add(-3, "ERROR_API_NOT_AVAILABLE", "This device offers no in-app update service.");
        add(-4, "ERROR_INVALID_REQUEST", "The app sent an update request that is not valid.");
        add(-5, "ERROR_INSTALL_UNAVAILABLE", "No install can be offered to this user or device now.");
        add(-6, "ERROR_INSTALL_NOT_ALLOWED", "The device state does not allow the download or install now.");
        add(-7, "ERROR_DOWNLOAD_NOT_PRESENT", "The update is not downloaded, or not yet in full.");
        add(-8, "ERROR_INSTALL_IN_PROGRESS", "An install is running already and cannot be resumed from here.");
        add(-9, "ERROR_PLAY_STORE_NOT_FOUND", "No official store app is installed.");
        add(-10, "ERROR_APP_NOT_OWNED", "No user on this device owns the app.");
        add(-100, "ERROR_INTERNAL_ERROR", "The store app failed inside.");
    }

    private InstallErrorMaps() {}

    private static void add(int code, String name, String message) {
        codeNames.put(code, name);
        messages.put(code, message);
    }
}
