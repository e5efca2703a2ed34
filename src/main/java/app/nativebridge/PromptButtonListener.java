package app.nativebridge;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralratia.app.MainActivity;

/**
 * Buttons of the background-notifications dialog: 0 opens the autostart settings, 1 the battery
 * optimisation settings for this package, 2 only closes the dialog.
 */
public final class PromptButtonListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int which;

    public PromptButtonListener(MainActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        switch (which) {
            case 0 -> openAutostartSettings(activity);
            case 1 -> openSettings(activity, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            default -> dialog.dismiss();
        }
    }

    /** Autostart and background use are granted on the app's details page. */
    public static void openAutostartSettings(MainActivity activity) {
        openSettings(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    private static void openSettings(MainActivity activity, String action) {
        try {
            activity.startActivity(new Intent(action, Uri.parse("package:" + activity.getPackageName())));
        } catch (Exception ignored) {
        }
    }
}
