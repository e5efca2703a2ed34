// Stand-in for the Capacitor runtime's bridge builder: what the bridge is built from.
package setup;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public final class BridgeSetup {
    public final Activity activity;
    public Bundle savedState;
    public final ArrayList plugins = new ArrayList();
    public final ArrayList pluginInstances = new ArrayList();
    public final ArrayList listeners = new ArrayList();

    public BridgeSetup(Activity activity) {
        this.activity = activity;
    }
}
