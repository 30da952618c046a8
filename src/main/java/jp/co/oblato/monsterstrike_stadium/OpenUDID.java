package jp.co.oblato.monsterstrike_stadium;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * A per-install device id: made once at random and kept in preferences, so every later start
 * gives the same id.
 */
public class OpenUDID {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String sOpenUDID = null;

    public static void syncContext(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sOpenUDID = prefs.getString(PREF_KEY, null);
        if (sOpenUDID == null) {
            // 20 random bytes as two-digit hex give a 40-character id.
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder id = new StringBuilder();
            for (byte b : bytes) {
                id.append(String.format("%02x", b & 0xff));
            }
            sOpenUDID = id.toString();
            // commit writes synchronously, so the id is stored before this method returns.
            prefs.edit().putString(PREF_KEY, sOpenUDID).commit();
        }
    }

    /**
     * Null until syncContext has run.
     */
    public static String getOpenUDIDInContext() {
        return sOpenUDID;
    }
}
