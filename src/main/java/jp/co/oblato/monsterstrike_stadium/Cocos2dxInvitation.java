package jp.co.oblato.monsterstrike_stadium;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Invitations sent through other apps. The latest invitation reports its result to the game once,
 * through shareSuccess or shareFailed.
 */
public class Cocos2dxInvitation {

    private static final String TAG = "Cocos2dxInvitation";

    static Context sContext = null;
    private static Cocos2dxInvitation sInstance = null;

    /** True until the result has been reported or the invitation cancelled. */
    private boolean pending = true;

    private static native void nativeSetInvitateCampagin(String campaign, String invitateCode);

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Cocos2dxInvitation getInstance() {
        return sInstance;
    }

    /**
     * Opens LINE with the text; the invitation succeeds when LINE opens and fails when it is not
     * installed.
     */
    public static void RequestLINE_Message(String text) {
        // Each request gets a fresh instance, so every invitation reports at most once and
        // getInstance gives only the newest one.
        sInstance = new Cocos2dxInvitation();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(text)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            sContext.startActivity(intent);
            // Success here means only that LINE opened; whether a message was sent is not known.
            sInstance.sendSMSResult(true);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "LINE is not installed");
            sInstance.sendSMSResult(false);
        }
    }

    /** A campaign link's name and invitation code go to the game. */
    public static void setInvitateCampagin(String campaign, String invitateCode) {
        nativeSetInvitateCampagin(campaign, invitateCode);
    }

    public void sendSMSResult(boolean success) {
        // This guard keeps shareSuccess or shareFailed to one call per invitation, and to none
        // after cancelInvitateSelected.
        if (pending) {
            pending = false;
            if (success) {
                MonsterStrikeStadium.shareSuccess();
            } else {
                MonsterStrikeStadium.shareFailed();
            }
        }
    }

    public void cancelInvitateSelected() {
        pending = false;
    }

    public void destroy() {
        // The shared instance is cleared only if it is still this one, so a newer invitation
        // survives.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
