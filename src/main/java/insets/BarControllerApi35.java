package insets;

import android.view.Window;

import androidx.fragment.app.q_2;

/** Android 15 and up: the same WindowInsetsController appearance flags as Android 11 to 14. */
public final class BarControllerApi35 extends BarController {
    public BarControllerApi35(Window window, q_2 decor, int mode) {
        super(window, decor, mode);
    }
}
