// Stand-in for the Capacitor runtime's Cordova interface. The app has no Cordova plugins, so no
// Cordova plugin waits for a permission or activity result, and it answers as Cordova does then.
package com.getcapacitor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cordovabridge.PluginRegistry;

import org.json.JSONException;

public class MockCordovaInterfaceImpl {
    public final Activity activity;
    public PluginRegistry pluginRegistry;
    /** The Cordova plugin waiting for an activity result, or null. */
    public Object activityResultCallback;
    public Bundle savedState;

    public MockCordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        savedState = savedInstanceState;
    }

    public void onCordovaInit(PluginRegistry registry) {
        pluginRegistry = registry;
    }

    public Object getActivityResultCallback() {
        return activityResultCallback;
    }

    /** True when a Cordova plugin took the result: never, with no Cordova plugins. */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
