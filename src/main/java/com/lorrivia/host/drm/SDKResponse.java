/*
 * Holds the reply to one request: a numeric id, the package name, the library version name and
 * code, and a string-to-string map of response values, all set at construction. toString
 * serializes these fields to a JSON object with the map nested under "responseMap", falling back
 * to Object's default string if building the JSON throws JSONException. The enum lists outcome
 * states for a check, from service and parser errors to a valid or invalid app.
 */
package com.lorrivia.host.drm;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SDKResponse {
    private int responseId;
    private String packageName;
    private String libraryVersionName;
    private int libraryVersionCode;
    private Map<String, String> responseMap;

    public enum LorriviaDRMResponseStatus
    {
    	SERVICE_PARSER_ERROR,
    	SERVICE_CONNECTION_ERROR, 
    	SERVICE_EXCEPTION_ERROR, 
    	SECURITY_THREAT, 
    	SERVICE_UNKNOWN_REQUEST_ERROR, 
    	SERVICE_SUBSCRIPTION_EXPIRED, 
    	SERVICE_SESSION_NOT_VALID, 
        APP_NOT_VALID,
        APP_IS_VALID
    }

    public SDKResponse(int responseId, String packageName, String libraryVersionName, int libraryVersionCode, Map<String, String> responseMap)
    {
        this.responseId = responseId;
        this.packageName = packageName;
        this.libraryVersionName = libraryVersionName;
        this.libraryVersionCode = libraryVersionCode;
        this.responseMap = responseMap;
    }

    /**
     * org.json's put drops a key whose value is null, so a null packageName or libraryVersionName
     * is left out of the output rather than written as null; responseMap must be non-null because
     * its keys are iterated.
     */
    private String toJson() throws JSONException
    {
        final JSONObject jsonObj = new JSONObject();
        jsonObj.put("responseId", responseId);
        jsonObj.put("packageName", packageName);
        jsonObj.put("libraryVersionName", libraryVersionName);
        jsonObj.put("libraryVersionCode", libraryVersionCode);

        Iterator<String> iterator = responseMap.keySet().iterator();
        JSONObject jsonResponseMap = new JSONObject();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            jsonResponseMap.put(key, responseMap.get(key));
        }
        jsonObj.put("responseMap", jsonResponseMap);

        return jsonObj.toString();
    }

    public int getResponseId()
    {
        return responseId;
    }

    /**
     * Returns the very map the constructor received, so changes made through it appear in later
     * toString output.
     */
    public Map<String, String> getResponseMap()
    {
        return responseMap;
    }

    @Override
    public String toString()
    {
        String jsonString = "";
        try
        {
            jsonString = toJson();
        }
        catch (JSONException e)
        {
            Logger.printStackTrace(e);
            jsonString = super.toString();
        }
        return jsonString;
    }

}
