package jp.co.oblato.monsterstrike_stadium;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import jp.co.oblato.monsterstrike_stadium.googleplay.GameHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's activity with Google Play games services sign-in (GameHelper). */
public abstract class BaseGameActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener {

    protected GameHelper mHelper;
    private final int mRequestedClients;

    /**
     * requestedClients is a mask of GameHelper.CLIENT_* flags naming the APIs to add.
     */
    protected BaseGameActivity(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so onStart, onStop and onActivityResult can rely on mHelper being
        // set.
        mHelper = new GameHelper(this, mRequestedClients, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so the helper sees a sign-out done in a games screen and stops connecting on
        // later starts.
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    /** Public: MSGooglePlayUtils asks for it when cloud save needs the client reconnected. */
    public void reconnectClient() {
        mHelper.reconnectClient();
    }

    protected void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();
}
