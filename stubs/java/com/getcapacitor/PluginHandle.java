// Stand-in for the Capacitor runtime's plugin handle: the plugin, its id and its annotations.
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

public final class PluginHandle {
    public final String id;
    /** The plugin's CapacitorPlugin annotation, or null. */
    public final CapacitorPlugin pluginAnnotation;
    /** The plugin. */
    public final Plugin instance;
    /** The older NativePlugin annotation, or null. */
    public final NativePlugin legacy;

    public PluginHandle(Plugin plugin) {
        this.instance = plugin;
        this.pluginAnnotation = plugin.getClass().getAnnotation(CapacitorPlugin.class);
        this.legacy = plugin.getClass().getAnnotation(NativePlugin.class);
        this.id = pluginAnnotation != null ? pluginAnnotation.name() : legacy != null ? legacy.name() : plugin.getClass().getSimpleName();
    }

    public boolean declares(int requestCode) {
        int[] codes = pluginAnnotation != null ? pluginAnnotation.requestCodes() : legacy != null ? legacy.requestCodes() : new int[0];
        for (int code : codes) {
            if (code == requestCode) return true;
        }
        return false;
    }
}
