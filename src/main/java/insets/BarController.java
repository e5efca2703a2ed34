package insets;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.fragment.app.q_2;

import bars.BarAppearance;

/**
 * Mode 1 (Android 11+) sets the WindowInsetsController appearance flags; mode 0 sets the older
 * system-UI-visibility flags on the decor view, where only the status bar has a light flag.
 */
public class BarController implements BarAppearance {
    public final Window window;
    public final q_2 decor;
    public final int mode;

    public BarController(Window window, q_2 decor, int mode) {
        this.window = window;
        this.decor = decor;
        this.mode = mode;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        if (mode == 1) {
            setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
        } else {
            setVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        if (mode == 1) {
            setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
        }
    }

    final void setAppearance(int flag, boolean on) {
        window.getInsetsController().setSystemBarsAppearance(on ? flag : 0, flag);
    }

    final void setVisibilityFlag(int flag, boolean on) {
        View view = decor.view;
        int flags = view.getSystemUiVisibility();
        view.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
