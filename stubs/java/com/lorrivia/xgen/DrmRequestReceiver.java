/*
 * Stand-in for the licence service of the SoftBank store app (package com.lorrivia.xgen). It
 * answers each DRM request broadcast (com.lorrivia.xgen.drm.TRIGGER_REQUEST) with a registration
 * response (responseId 16) for the asking package and this device, in the JSON form the Lorrivia
 * DRM library reads. The answer always refuses the licence (APP_NOT_VALID). A release request
 * (requestId 512) needs no answer.
 */
package com.lorrivia.xgen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DrmRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject request = new JSONObject(intent.getStringExtra("Request"));
            if (request.getInt("requestId") == 512) {
                return;
            }
            String packageName = request.getString("packageName");
            JSONObject dialog = new JSONObject()
                    .put("title", "Licence")
                    .put("message", "There is no licence for this app on this device.")
                    .put("posActionButton", new JSONObject().put("label", "Store")
                            .put("action", "market://details?id=" + packageName).toString())
                    .put("negActionButton", new JSONObject().put("label", "Exit").toString());
            JSONObject responseMap = new JSONObject()
                    .put("PackageName", packageName)
                    .put("AndroidID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("LorriviaDRMResponseStatus", "APP_NOT_VALID")
                    .put("ApiMessage", "Licence not valid")
                    .put("ActionDialog", dialog.toString());
            JSONObject response = new JSONObject()
                    .put("responseId", 16)
                    .put("packageName", packageName)
                    .put("libraryVersionName", request.optString("libraryVersionName"))
                    .put("libraryVersionCode", request.optInt("libraryVersionCode"))
                    .put("responseMap", responseMap);
            context.sendBroadcast(new Intent("com.lorrivia.xgen.drm.TRIGGER_RESPONSE")
                    .putExtra("Response", response.toString()));
        } catch (JSONException e) {
            // A request it cannot read gets no answer.
        }
    }
}
