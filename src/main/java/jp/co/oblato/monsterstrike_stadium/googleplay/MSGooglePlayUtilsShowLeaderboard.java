/*
 * Runnable that showLeaderboard posts to the UI thread; it opens the leaderboard screen using the
 * static context and client, with request code 5001.
 */
package jp.co.oblato.monsterstrike_stadium.googleplay;

import com.google.android.gms.games.Games;

import jp.co.oblato.monsterstrike_stadium.MonsterStrikeStadium;

class MSGooglePlayUtilsShowLeaderboard implements Runnable {
    @Override
    public void run() {
        ((MonsterStrikeStadium)MSGooglePlayUtils.context).startActivityForResult(Games.Leaderboards.getLeaderboardIntent(MSGooglePlayUtils.apiClient, "LEADERBOARD_ID"), 5001);
    }
}
