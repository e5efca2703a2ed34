/*
 * Parses the page's hex colour and applies it to the system bars through the activity of the
 * NativeBridge held in target, passing the negated isDark flag as the second argument.
 */
package app.nativebridge;

import android.graphics.Color;

/** Runnable posted by NativeBridge.setStatusBarColor (kind 2). */
public final class StatusBarColorTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String colorHex;
    public final boolean isDark;

    public StatusBarColorTask(int kind, Object target, String colorHex, boolean isDark) {
        this.kind = kind;
        this.target = target;
        this.colorHex = colorHex;
        this.isDark = isDark;
    }

    @Override
    public final void run() {
        int color;
        try {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for other input, which the catch below turns into a no-op.
            color = Color.parseColor(colorHex);
        } catch (RuntimeException e) {
            // A colour that does not parse changes nothing.
            return;
        }
        ((NativeBridge) target).activity.applySystemBars(color, !isDark);
    }
}
