// Stand-in for the Capacitor runtime's app-state listener, set by the App plugin.
package listeners;

import com.capacitorjs.plugins.app.AppPlugin;

public final class StatusListener {
    public final AppPlugin plugin;

    public StatusListener(AppPlugin plugin) {
        this.plugin = plugin;
    }
}
