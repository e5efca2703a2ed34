/*
 * Pads a view by its base padding plus the system bar insets, and when the keyboard shows, the
 * bottom padding grows to the keyboard's height. The same values are sent to the page as CSS
 * custom properties, a root class and a gt:keyboard-inset event. Cached fields on the activity
 * hold the last values sent, and the script is posted to the WebView through JsEvalTask mode 0.
 */
package app.nativebridge;

import android.view.View;

import com.ralratia.app.MainActivity;

import graphics.InsetValues;
import windowinsets.InsetsListener;
import windowinsets.WindowInsetsImpl;
import windowinsets.WindowInsetsWrapper;

/** Listener insets keyboard dan bar sistem; nilainya diteruskan ke halaman web sebagai variabel CSS. */
public final class KeyboardInsetsListener implements InsetsListener {
    public final MainActivity activity;
    /**
     * These four values are the base padding fixed at construction. Each call adds the current
     * insets to them, so repeated inset passes do not add up.
     */
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public KeyboardInsetsListener(
            MainActivity activity, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.activity = activity;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final WindowInsetsWrapper onApplyInsets(View view, WindowInsetsWrapper insets) {
        WindowInsetsImpl windowInsets = insets.impl;
        InsetValues systemBars = windowInsets.getInsets(647);
        InsetValues ime = windowInsets.getInsets(8);
        boolean imeVisible = windowInsets.isVisible(8);
        int baseSystemBottom = systemBars.bottom;
        // Example: bar bottom 48, keyboard bottom 900 and visible gives bottom padding 900 and a
        // keyboard inset of 852; with the keyboard hidden, they are 48 and 0.
        int resolvedSystemBottom = imeVisible ? Math.max(baseSystemBottom, ime.bottom) : baseSystemBottom;
        // Math.max keeps the reported keyboard height from going negative when the keyboard bottom
        // is below the bar inset.
        int rawKeyboardInset = imeVisible ? Math.max(0, ime.bottom - baseSystemBottom) : 0;
        // The activity fields lastKeyboardInset, lastSystemBottomInset and lastKeyboardVisible
        // cache the last values sent. JavaScript runs only when one of them changes, which avoids
        // repeated page events.
        if (activity.webView != null
                && (activity.lastKeyboardInset != rawKeyboardInset
                        || activity.lastSystemBottomInset != baseSystemBottom
                        || activity.lastKeyboardVisible != imeVisible)) {
            activity.lastKeyboardInset = rawKeyboardInset;
            activity.lastSystemBottomInset = baseSystemBottom;
            activity.lastKeyboardVisible = imeVisible;
            // Only ints and a boolean are joined into the script, so no quoting or escaping is
            // needed. The gt-native-keyboard-managed class is added on every change, and
            // gt-keyboard-open follows visibility.
            String js =
                    "(function(){var r=document.documentElement;"
                            + "r.style.setProperty('--gt-keyboard-inset','"
                            + rawKeyboardInset
                            + "px');"
                            + "r.style.setProperty('--gt-system-bottom-inset','"
                            + baseSystemBottom
                            + "px');"
                            + "r.classList."
                            + (imeVisible ? "add" : "remove")
                            + "('gt-keyboard-open');"
                            + "r.classList.add('gt-native-keyboard-managed');"
                            + "window.dispatchEvent(new CustomEvent('gt:keyboard-inset',{detail:{"
                            + "height:"
                            + rawKeyboardInset
                            + ",systemBottom:"
                            + baseSystemBottom
                            + ",visible:"
                            + imeVisible
                            + "}}));})();";
            // Posted instead of run directly, so the script runs in the WebView's message queue,
            // and JsEvalTask mode 0 drops any evaluation error.
            activity.webView.post(new JsEvalTask(activity, js, 0));
        }
        // Padding is applied on every call, even when the script was skipped because nothing
        // changed or the WebView is null.
        view.setPadding(
                paddingLeft + systemBars.left,
                paddingTop + systemBars.top,
                paddingRight + systemBars.right,
                paddingBottom + resolvedSystemBottom);
        // The same insets object is returned unchanged.
        return insets;
    }
}
