// Stand-in for the Capacitor runtime's plugin-list load exception.
package com.getcapacitor;

public final class PluginLoadException extends Exception {
    public PluginLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
