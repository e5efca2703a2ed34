// Stand-in for Cordova's preferences (from config.xml).
package cordovabridge;

import java.util.HashMap;

public final class CordovaSettings {
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String name, String value) {
        values.put(name.toLowerCase(), value);
    }

    /** The named boolean preference, or the default when it is not set. */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name.toLowerCase());
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
