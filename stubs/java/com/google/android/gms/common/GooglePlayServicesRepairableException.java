/* Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException. */
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        // The intent is dropped here; Play services keep it for getIntent().
        super(message + " (" + connectionStatusCode + ")");
    }
}
