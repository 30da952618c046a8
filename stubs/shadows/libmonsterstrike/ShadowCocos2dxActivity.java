/* Stand-in for the native game library: the engine activity's start-up native (see Game). */
package libmonsterstrike;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Cocos2dxActivity.class)
public class ShadowCocos2dxActivity extends ShadowActivity {

    @Implementation protected static void nativeSetApkPath(String apkPath) { Game.receive("nativeSetApkPath", apkPath); }
}
