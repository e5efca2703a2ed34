// Stand-in for the Capacitor runtime's plugin handle: the plugin, its id and its annotations.
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

public final class e0_2 {
    public final String id;
    /** The plugin's CapacitorPlugin annotation, or null. */
    public final CapacitorPlugin f;
    /** The plugin. */
    public final Plugin g;
    /** The older NativePlugin annotation, or null. */
    public final NativePlugin legacy;

    public e0_2(Plugin plugin) {
        this.g = plugin;
        this.f = plugin.getClass().getAnnotation(CapacitorPlugin.class);
        this.legacy = plugin.getClass().getAnnotation(NativePlugin.class);
        this.id = f != null ? f.name() : legacy != null ? legacy.name() : plugin.getClass().getSimpleName();
    }

    public boolean declares(int requestCode) {
        int[] codes = f != null ? f.requestCodes() : legacy != null ? legacy.requestCodes() : new int[0];
        for (int code : codes) {
            if (code == requestCode) return true;
        }
        return false;
    }
}
