package com.lorrivia.host.drm;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request sent by broadcast. toString gives JSON with the fixed fields plus extras under
 * "requestMap".
 */
class DRMRequest {

    private int requestId;
    private String packageName;
    private String signature;
    private String libraryVersionName;
    private int libraryVersionCode;
    private Map<String, String> extras = new HashMap<String, String>();

    public DRMRequest(int requestId, String packageName, String signature,
                      String libraryVersionName, int libraryVersionCode,
                      Map<String, String> extras) {
        super();
        this.requestId = requestId;
        this.packageName = packageName;
        this.signature = signature;
        this.libraryVersionName = libraryVersionName;
        this.libraryVersionCode = libraryVersionCode;
        // Replaces the default map. A null extras makes toString throw a NullPointerException,
        // which its JSONException catch does not handle.
        this.extras = extras;
    }

    private String toJson() throws JSONException {

        JSONObject json_object = new JSONObject();
        // org.json drops a key whose value is put as null, so a missing package name or signature
        // is omitted rather than sent as null.
        json_object.put("requestId", requestId);

        json_object.put("packageName", packageName);

        json_object.put("signature", signature);

        json_object.put("libraryVersionName", libraryVersionName);

        json_object.put("libraryVersionCode", libraryVersionCode);

        String key = null;
        Iterator<String> iter = extras.keySet().iterator();
        JSONObject temp_object = new JSONObject();

        while (iter.hasNext()) {
            key = iter.next();
            temp_object.put(key, extras.get(key));
        }

        json_object.put("requestMap", temp_object);

        String json = json_object.toString();
        return json;
    }

    /**
     * The package name is sent twice, at top level and as the "PackageName" extra.
     */
    public static DRMRequest createNewRequest(int requestId, Context context) {

        String packageName = context.getPackageName();

        String signature = PackageHelper.getAppSignatureHash(context);
        Map<String, String> extras = new HashMap<String, String>();

        extras.put("AndroidID", HardwareHelper.getDeviceId(context));
        extras.put("AppName", PackageHelper.getAppLabel(context));

        extras.put("PackageName", packageName);
        extras.put("VersionName", PackageHelper.getVersionName(context));
        extras.put("VersionCode", PackageHelper.getVersionCodeString(context));

        DRMRequest requestObject = new DRMRequest(requestId, packageName,
                signature, Constants.LIBRARY_VERSION_NAME,
                Constants.LIBRARY_VERSION_CODE, extras);

        return requestObject;
    }

    @Override
    public String toString() {

        String json = null;
        try {
            json = toJson().toString();
        } catch (JSONException e) {
            json = super.toString();
            e.printStackTrace();
        }

        return json;
    }
}
