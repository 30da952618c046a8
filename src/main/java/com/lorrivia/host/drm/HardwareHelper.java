package com.lorrivia.host.drm;

import android.content.Context;
import android.provider.Settings;

class HardwareHelper {

    /**
     * The device's Android id, which the licence service ties its answer to.
     */
    protected static String getDeviceId(Context context)
    {
        // Settings.Secure.getString gives null when nothing is stored under the key, so callers
        // may get null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
