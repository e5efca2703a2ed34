package insets;

import android.view.View;
import android.view.Window;

import androidx.fragment.app.q_2;

/** Android 8 to 10: the system-UI-visibility flags, with the light navigation bar flag added. */
public final class BarControllerApi26 extends BarController {
    public BarControllerApi26(Window window, q_2 decor, int mode) {
        super(window, decor, mode);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
