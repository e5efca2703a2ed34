// Stand-in for the Capacitor runtime's app state: foreground or not, and who is told.
package state;

import listeners.StatusListener;

public final class AppStatus {
    public boolean active;
    public StatusListener listener;
}
