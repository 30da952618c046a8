/*
 * Stand-in for Google Play games services (com.google.android.gms.games.Games): the signed-in
 * player's account, the intents of the achievements and leaderboard screens, and saved games.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {

    public static final Api API = new Api("Games.API");

    public static final Snapshots Snapshots = new Snapshots();

    private Games() {}

    /** The signed-in player's account; the client must be connected. */
    public static String getCurrentAccountName(GoogleApiClient apiClient) {
        String account = apiClient.account(API);
        if (account == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return account;
    }

    /** A games screen of Play services, opened for the signed-in player. */
    static Intent screen(GoogleApiClient apiClient, String action) {
        getCurrentAccountName(apiClient);
        return new Intent(action).setPackage("com.google.android.gms");
    }

    public static final class Achievements {
        private Achievements() {}

        public static Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return screen(apiClient, "com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        private Leaderboards() {}

        public static Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            return screen(apiClient, "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }
}
