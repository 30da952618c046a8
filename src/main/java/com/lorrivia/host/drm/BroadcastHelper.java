package com.lorrivia.host.drm;

import android.content.Context;
import android.content.Intent;

class BroadcastHelper {

    public static final String TAG = BroadcastHelper.class.getSimpleName();

    /**
     * Sends the request JSON under the "Request" extra to every receiver registered for the
     * trigger action.
     */
    public static void sendDrmBroadcast(Context context, DRMRequest requestObject) {

        Intent i = new Intent();
        i.putExtra("Request", requestObject.toString());
        i.setAction(Constants.DRM_BROADCAST_ACTION_TRIGGER_REQUEST);
        context.sendBroadcast(i);
        Logger.debug(TAG + ": sendDrmBroadcast: " + requestObject.toString());
    }

}
