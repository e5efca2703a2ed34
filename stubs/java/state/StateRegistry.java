// Stand-in for AndroidX's saved-state registry: each provider's bundle is saved under its key.
package state;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StateRegistry {
    private final LinkedHashMap<String, CompatStateProvider> providers = new LinkedHashMap<>();

    public void registerProvider(String key, CompatStateProvider provider) {
        providers.put(key, provider);
    }

    public void saveState(Bundle outState) {
        for (Map.Entry<String, CompatStateProvider> entry : providers.entrySet()) {
            outState.putBundle(entry.getKey(), entry.getValue().saveState());
        }
    }
}
