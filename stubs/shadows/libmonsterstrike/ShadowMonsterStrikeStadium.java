/* Stand-in for the native game library: MonsterStrikeStadium's native methods (see Game). */
package libmonsterstrike;


import jp.co.oblato.monsterstrike_stadium.MonsterStrikeStadium;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MonsterStrikeStadium.class)
public class ShadowMonsterStrikeStadium extends ShadowCocos2dxActivity {

    @Implementation protected static void onReceiveMemoryWarning() { Game.receive("onReceiveMemoryWarning"); }
    @Implementation protected void setDeviceToken(String devId) { Game.receive("setDeviceToken", devId); }
    @Implementation protected static String getGAPropeartyID() { return Game.gaPropertyId; }
    @Implementation protected static void updateLinkingStateByResult(int state) { Game.receive("updateLinkingStateByResult", state); }
    @Implementation protected static void setPromotionSerial(int id, String serial) { Game.receive("setPromotionSerial", id, serial); }
    @Implementation protected static void initSysVideoREC() { Game.receive("initSysVideoREC"); }
    @Implementation protected void setPushNotifyDeviceToken(String devId) { Game.receive("setPushNotifyDeviceToken", devId); }
    @Implementation protected static void sysVideoREConResume() { Game.receive("sysVideoREConResume"); }
    @Implementation protected static void setDispatchKeyAction(int action, int keyCode) { Game.receive("setDispatchKeyAction", action, keyCode); }
    @Implementation protected static void shareSuccess() { Game.receive("shareSuccess"); }
    @Implementation protected static void shareFailed() { Game.receive("shareFailed"); }
    @Implementation protected static void setCallFromMonsutoAppBankReward(boolean isCall) { Game.receive("setCallFromMonsutoAppBankReward", isCall); }
    @Implementation protected static void setScheameJoinGame(String code) { Game.receive("setScheameJoinGame", code); }
}
