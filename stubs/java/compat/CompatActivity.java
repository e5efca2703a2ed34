// Stand-in for AppCompat's base activity: a saved-state registry whose providers' bundles
// go into onSaveInstanceState, and context-available listeners run at onCreate.
package compat;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import state.StateRegistry;

public class CompatActivity extends Activity {
    public final StateRegistry savedStateRegistry = new StateRegistry();
    private final ArrayList<CompatContextListener> contextListeners = new ArrayList<>();

    public final void addOnContextAvailableListener(CompatContextListener listener) {
        contextListeners.add(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (CompatContextListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateRegistry.saveState(outState);
    }
}
