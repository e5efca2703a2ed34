// Stand-in for the Capacitor runtime's PluginCall: one call from the page to a plugin method.
package com.getcapacitor;

import android.os.Handler;

public final class PluginCall {
    public final Handler msgHandler;
    /** Plugin id. */
    public final String pluginId;
    public final String callbackId;
    /** Method name. */
    public final String methodName;
    /** Call options. */
    public final TypedJsonObject data;

    public PluginCall(Handler msgHandler, String pluginId, String callbackId, String methodName, TypedJsonObject data) {
        this.msgHandler = msgHandler;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = data;
    }
}
