// Stand-in for AppCompat's saved-state provider; with no AppCompat delegate it saves an empty
// bundle.
package state;

import android.app.Activity;
import android.os.Bundle;

public final class CompatStateProvider {
    public final Activity activity;

    public CompatStateProvider(Activity activity) {
        this.activity = activity;
    }

    public Bundle saveState() {
        return new Bundle();
    }
}
