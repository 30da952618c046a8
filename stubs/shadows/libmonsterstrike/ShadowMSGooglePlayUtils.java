/* Stand-in for the native game library: MSGooglePlayUtils's native methods (see Game). */
package libmonsterstrike;

import jp.co.oblato.monsterstrike_stadium.googleplay.MSGooglePlayUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MSGooglePlayUtils.class)
public class ShadowMSGooglePlayUtils {

    @Implementation protected static void finishedWithAuth(boolean success, String message) { Game.receive("finishedWithAuth", success, message); }
    @Implementation protected static void finishedWithUpload(boolean success) { Game.receive("finishedWithUpload", success); }
    @Implementation protected static void finishedWithDownload(byte[] data) { Game.receive("finishedWithDownload", data); }
    @Implementation protected static void finishedWithDownload(boolean success, byte[] data) { Game.receive("finishedWithDownload", success, data); }
    @Implementation protected static void finishedWithDelete(int statusCode) { Game.receive("finishedWithDelete", statusCode); }
    @Implementation protected static boolean isUseingSavedGames() { return Game.usesSavedGames; }
    @Implementation protected static String makeSnapshotName() { return Game.snapshotName; }
}
