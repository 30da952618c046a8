package jp.co.oblato.monsterstrike_stadium.googleplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play games services and reports the outcome to its listener.
 * Once the player has signed in, the client reconnects on every start until they sign out.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    /**
     * These are bit flags combined with OR; for example, CLIENT_GAMES | CLIENT_APPSTATE is 0x05
     * and adds both APIs.
     */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_APPSTATE = 0x04;

    /** GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED: the player signed out in a games screen. */
    private static final int RESULT_RECONNECT_REQUIRED = 10001;

    private final GoogleApiClient mGoogleApiClient;
    private final GameHelperListener mListener;
    /**
     * False until the player asks to sign in; onStart connects only when this is set.
     */
    private boolean mConnectOnStart = false;

    public GameHelper(Context context, int clientsToUse, GameHelperListener listener) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context, this, this);
        if ((clientsToUse & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        if ((clientsToUse & CLIENT_APPSTATE) != 0) {
            builder.addApi(AppStateManager.API);
        }
        mGoogleApiClient = builder.build();
        mListener = listener;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient.isConnected();
    }

    public void onStart() {
        if (mConnectOnStart) {
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        // Disconnects on every stop; the next onStart reconnects only if mConnectOnStart is still
        // true.
        mGoogleApiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        mConnectOnStart = true;
        mGoogleApiClient.connect();
    }

    public void signOut() {
        // Cleared so the next onStart does not sign the player back in.
        mConnectOnStart = false;
        mGoogleApiClient.disconnect();
    }

    public void reconnectClient() {
        // reconnect drops and restores a live connection; a client that isn't connected just
        // connects.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.reconnect();
        } else {
            mGoogleApiClient.connect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Any request code counts here; only the response code decides.
        if (responseCode == RESULT_RECONNECT_REQUIRED) {
            signOut();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("GameHelper", "sign-in failed: " + result.getErrorCode());
        // A failed sign-in stops automatic connects until the player asks again.
        mConnectOnStart = false;
        mListener.onSignInFailed();
    }
}
