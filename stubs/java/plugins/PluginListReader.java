// Stand-in for the Capacitor runtime's plugin loader: the classes named in
// assets/capacitor.plugins.json.
package plugins;

import android.content.res.AssetManager;

import com.getcapacitor.PluginLoadException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;

public final class PluginListReader {
    public final int kind;
    public final AssetManager assets;

    public PluginListReader(int kind, AssetManager assets) {
        this.kind = kind;
        this.assets = assets;
    }

    public ArrayList<Class<?>> readPluginClasses() throws PluginLoadException {
        ArrayList<Class<?>> classes = new ArrayList<>();
        try (InputStream in = assets.open("capacitor.plugins.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length(); i++) {
                // Capacitor's own loader refuses any listed class that does not extend Plugin;
                // this stub does not check that.
                classes.add(Class.forName(entries.getJSONObject(i).getString("classpath")));
            }
        } catch (Exception e) {
            throw new PluginLoadException("Could not load the plugin list", e);
        }
        return classes;
    }
}
