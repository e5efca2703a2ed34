package windowinsets;

import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;

import graphics.InsetValues;

/**
 * Reads insets by the framework's WindowInsets.Type bits. Before Android 11 only the system window
 * insets exist: they stand for every non-IME type, and the IME (8) reads as hidden.
 */
public final class WindowInsetsImpl {
    public static final int IME = 8;

    public final WindowInsets insets;

    public WindowInsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    public InsetValues getInsets(int typeMask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets i = insets.getInsets(typeMask);
            return new InsetValues(i.left, i.top, i.right, i.bottom);
        }
        if (typeMask == IME) return new InsetValues(0, 0, 0, 0);
        return new InsetValues(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    public boolean isVisible(int typeMask) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && insets.isVisible(typeMask);
    }
}
