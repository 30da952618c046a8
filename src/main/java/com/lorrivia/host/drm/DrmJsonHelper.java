package com.lorrivia.host.drm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DrmJsonHelper {

    /**
     * Missing keys keep their defaults: responseId -1, libraryVersionCode 0, and null strings. A
     * present key of the wrong type, or malformed input, throws JSONException.
     */
    public static SDKResponse getSDKResponse(String data) throws JSONException {

        int response_id = -1;
        String package_name = null;
        String version_name = null;
        int version_code = 0;

        Map<String, String> responseMap = new HashMap<String, String>();

        JSONObject jsonObject = new JSONObject(data);

        if (jsonObject.has("responseId")) {
            response_id = jsonObject.getInt("responseId");
        }

        if (jsonObject.has("packageName")) {
            package_name = jsonObject.getString("packageName");
        }

        if (jsonObject.has("libraryVersionName")) {
            version_name = jsonObject.getString("libraryVersionName");
        }

        if (jsonObject.has("libraryVersionCode")) {
            version_code = jsonObject.getInt("libraryVersionCode");
        }

        // Every responseMap value is read with getString. A value that cannot be read as a string
        // makes the whole parse throw.
        if (jsonObject.has("responseMap")) {

            JSONObject extra_objects = jsonObject.getJSONObject("responseMap");

            Iterator<String> iterators = extra_objects.keys();

            String key = null;

            while (iterators.hasNext()) {

                key = iterators.next();
                responseMap.put(key, extra_objects.getString(key));
            }
        }

        SDKResponse sdk_response = new SDKResponse(
                response_id,
                package_name,
                version_name,
                version_code,
                responseMap
        );

        return sdk_response;
    }
}
