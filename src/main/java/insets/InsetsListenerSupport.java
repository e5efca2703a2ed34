/*
 * Adapts an InsetsListener to a View: each platform insets dispatch is wrapped and passed to the
 * listener, and the WindowInsets inside the wrapper it returns go back to the framework.
 */
package insets;

import android.view.View;

import windowinsets.InsetsListener;
import windowinsets.WindowInsetsWrapper;

public final class InsetsListenerSupport {
    private InsetsListenerSupport() {}

    public static void setInsetsListener(View view, InsetsListener listener) {
        view.setOnApplyWindowInsetsListener(
                (v, insets) -> listener.onApplyInsets(v, new WindowInsetsWrapper(insets)).impl.insets);
    }
}
