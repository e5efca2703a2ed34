/*
 * Callback that gets a view and its wrapped insets and returns the insets to pass on.
 */
package windowinsets;

import android.view.View;

public interface InsetsListener {
    WindowInsetsWrapper onApplyInsets(View view, WindowInsetsWrapper insets);
}
