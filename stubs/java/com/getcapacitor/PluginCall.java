// Stand-in for the Capacitor runtime's PluginCall: one call from the page to a plugin method.
package com.getcapacitor;

import android.os.Handler;

public final class PluginCall {
    public final Handler a;
    /** Plugin id. */
    public final String b;
    public final String c;
    /** Method name. */
    public final String d;
    /** Call options. */
    public final TypedJsonObject e;

    public PluginCall(Handler msgHandler, String pluginId, String callbackId, String methodName, TypedJsonObject data) {
        this.a = msgHandler;
        this.b = pluginId;
        this.c = callbackId;
        this.d = methodName;
        this.e = data;
    }
}
