// Stand-in for AppCompat's context-available listener, which installs AppCompat's delegate. That
// delegate is not rebuilt: the app's theme is a framework theme, so there is nothing to install.
package compat;

import android.content.Context;

public final class CompatContextListener {
    public final CompatActivity activity;

    public CompatContextListener(CompatActivity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {}
}
