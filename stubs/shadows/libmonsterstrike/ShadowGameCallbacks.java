/* Stand-in for the native game library: the natives of the small callback classes (see Game). */
package libmonsterstrike;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

public class ShadowGameCallbacks {

    @Implements(className = "jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink")
    public static class ShadowCocos2dxWebLink {
        @Implementation protected void nativeCalledFromJS(long nativePtr, String msg) { Game.receive("nativeCalledFromJS", nativePtr, msg); }
    }

    @Implements(className = "jp.co.oblato.monsterstrike_stadium.RecBroadcastReceiver")
    public static class ShadowRecBroadcastReceiver extends ShadowBroadcastReceiver {
        @Implementation protected void onFinishPostVideoActivity(boolean tryPost) { Game.receive("onFinishPostVideoActivity", tryPost); }
    }

    @Implements(className = "com.mobileapptracker.gaidwrapper.CocosGAIDInterface")
    public static class ShadowCocosGAIDInterface {
        @Implementation protected void nativeRetrievedGAID(String gaid, boolean limited) { Game.receive("nativeRetrievedGAID", gaid, limited); }
    }

    @Implements(className = "jp.co.oblato.monsterstrike_stadium.Cocos2dxInvitation")
    public static class ShadowCocos2dxInvitation {
        @Implementation protected static void nativeSetInvitateCampagin(String campaign, String code) { Game.receive("setInvitateCampagin", campaign, code); }
    }

    @Implements(className = "jp.co.oblato.monsterstrike_stadium.MotionSensorHelper")
    public static class ShadowMotionSensorHelper {
        @Implementation protected static void nativeOnSensorChanged(float x, float y, float z) { Game.receive("onSensorChanged", x, y, z); }
    }
}
