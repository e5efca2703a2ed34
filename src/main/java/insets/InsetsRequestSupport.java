package insets;

import android.view.View;

public final class InsetsRequestSupport {
    private InsetsRequestSupport() {}

    /** Asks for a new insets pass, so the listener runs once the view is attached. */
    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
