/*
 * Stand-in for the DeployGate SDK (com.deploygate.sdk.DeployGate). The DeployGate app is not on
 * this device, so the SDK initializes without it and every callback hears it is unavailable.
 */
package com.deploygate.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class DeployGate {

    private static boolean initialized = false;
    private static final List<DeployGateCallback> callbacks = new ArrayList<DeployGateCallback>();

    public static void install(Application app) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void registerCallback(DeployGateCallback callback, boolean refreshImmediately) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (refreshImmediately) {
            callback.onInitialized(false);
            callback.onStatusChanged(false, false, null, false);
        }
    }

    public static void unregisterCallback(DeployGateCallback callback) {
        callbacks.remove(callback);
    }
}
