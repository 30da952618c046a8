/* Stand-in for Google Analytics' logger (com.google.android.gms.analytics.Logger). */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    /** Logger.LogLevel.VERBOSE: every hit is logged. */
    private static final int VERBOSE = 0;
    private int logLevel = 2;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    void verbose(String message) {
        if (logLevel <= VERBOSE) {
            Log.v("GAv4", message);
        }
    }
}
