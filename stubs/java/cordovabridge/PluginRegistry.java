// Stand-in for Cordova's plugin manager: the plugin entries read from config.xml.
package cordovabridge;

import java.util.List;

public final class PluginRegistry {
    public final List<String[]> entries;

    public PluginRegistry(List<String[]> entries) {
        this.entries = entries;
    }
}
