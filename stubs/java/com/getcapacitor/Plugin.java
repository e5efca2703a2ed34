// Stand-in for the Capacitor runtime's Plugin base class: lifecycle hooks (empty unless a plugin
// overrides them), the saved call, and the plugin's instance state.
package com.getcapacitor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class Plugin {
    public Bridge bridge;
    private PluginCall savedCall;
    private Bundle restoredState;

    public void load() {}

    public PluginCall getSavedCall() {
        return savedCall;
    }

    public void saveCall(PluginCall call) {
        savedCall = call;
    }

    /** The saved call's options; without a saved call, the state restored last (or null). */
    public Bundle saveInstanceState() {
        if (savedCall == null) return restoredState;
        Bundle state = new Bundle();
        state.putString("_json", savedCall.data.toString());
        return state;
    }

    public void restoreState(Bundle state) {
        restoredState = state;
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {}

    public void handleOnStart() {}

    public void handleOnRestart() {}

    public void handleOnResume() {}

    public void handleOnPause() {}

    public void handleOnStop() {}

    public void handleOnDestroy() {}

    public void handleOnNewIntent(Intent intent) {}

    public void handleOnConfigurationChanged(Configuration newConfig) {}
}
