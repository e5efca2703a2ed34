/*
 * Wraps platform WindowInsets in a WindowInsetsImpl, which is created once at construction.
 */
package windowinsets;

import android.view.WindowInsets;

public final class WindowInsetsWrapper {
    public final WindowInsetsImpl impl;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.impl = new WindowInsetsImpl(insets);
    }
}
