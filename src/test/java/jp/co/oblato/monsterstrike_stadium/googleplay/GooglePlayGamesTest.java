package jp.co.oblato.monsterstrike_stadium.googleplay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.Collections;

import jp.co.oblato.monsterstrike_stadium.MonsterStrikeStadium;
import libmonsterstrike.Game;
import libmonsterstrike.GoogleAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Google Play games services, each driven by the game's own call. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {

    private ActivityController<MonsterStrikeStadium> controller;

    @Before
    public void setUp() {
        Game.reset();
        // AsyncTasks run inline when executed, so one idle of the main looper is enough for their
        // results to reach Game.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MonsterStrikeStadium.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in with a new Google account on the device; returns the activity's record of started screens. */
    private ShadowActivity signIn(String account) {
        GoogleAccount.add(account);
        MonsterStrikeStadium.gameServicesSignIn();
        idle();
        ShadowActivity activity = shadowOf(controller.get());
        // This drops the screens started during sign-in, so the next started screen read is the
        // one the test itself caused.
        activity.clearNextStartedActivities();
        return activity;
    }

    private static void assertLast(String expected, String method) {
        // Only the latest entry is compared, because earlier steps of the same test leave their
        // own entries.
        assertEquals(expected, Game.calls(method).get(Game.calls(method).size() - 1));
    }

    @Test
    public void signsInWithTheDevicesGoogleAccountAndOut() {
        // No Google account is on the device yet, so sign-in reports false and an empty account
        // name.
        MonsterStrikeStadium.gameServicesSignIn();
        idle();
        assertEquals(Collections.singletonList("finishedWithAuth(false, )"), Game.calls("finishedWithAuth"));
        assertFalse(MonsterStrikeStadium.getGooglePlayLoginStatus());
        assertNull(MonsterStrikeStadium.getGooglePlayLoginAccount());

        signIn("player@gmail.com");
        assertLast("finishedWithAuth(true, player@gmail.com)", "finishedWithAuth");
        assertTrue(MonsterStrikeStadium.getGooglePlayLoginStatus());
        assertEquals("player@gmail.com", MonsterStrikeStadium.getGooglePlayLoginAccount());

        // signed in: the client closes while stopped and signs in again on the next start
        controller.pause().stop();
        assertFalse(MonsterStrikeStadium.getGooglePlayLoginStatus());
        controller.restart().resume();
        idle();
        assertEquals("player@gmail.com", MonsterStrikeStadium.getGooglePlayLoginAccount());

        // Calling sign-in while signed in signs out: the status turns false and the account null.
        MonsterStrikeStadium.gameServicesSignIn();
        assertFalse(MonsterStrikeStadium.getGooglePlayLoginStatus());
        assertNull(MonsterStrikeStadium.getGooglePlayLoginAccount());
    }

    @Test
    public void achievementsOpenOnlyWhenSignedIn() {
        MonsterStrikeStadium.showAchievements();
        idle();
        // Not signed in, so no screen is started at all.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        ShadowActivity activity = signIn("achiever@gmail.com");
        MonsterStrikeStadium.showAchievements();
        idle();
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
        // Achievements and the leaderboard both start with request code 5001.
        assertEquals(5001, started.requestCode);
    }

    @Test
    public void leaderboardOpens() {
        ShadowActivity activity = signIn("ranked@gmail.com");
        MSGooglePlayUtils.showLeaderboard();
        idle();
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", started.intent.getAction());
        assertEquals(5001, started.requestCode);
    }

    @Test
    public void savesToTheGamesSnapshotOrElseToSlot2() throws Exception {
        signIn("saver@gmail.com");
        Game.snapshotName = "saver-snapshot";
        MSGooglePlayUtils.saveUserDataToGoogleCloud("level 9".getBytes(UTF_8));
        idle();
        assertEquals(Collections.singletonList("finishedWithUpload(true)"), Game.calls("finishedWithUpload"));
        // The snapshot is read back by the name the game gave, so the saved bytes are checked, not
        // only the callback.
        assertArrayEquals("level 9".getBytes(UTF_8), Games.Snapshots.open(MSGooglePlayUtils.apiClient, "saver-snapshot", false)
                .await().getSnapshot().getSnapshotContents().readFully());

        // With saved games off, the same call writes app state slot 2 instead of a snapshot.
        Game.usesSavedGames = false;
        MSGooglePlayUtils.saveUserDataToGoogleCloud("level 10".getBytes(UTF_8));
        idle();
        assertLast("finishedWithUpload(true)", "finishedWithUpload");
        assertArrayEquals("level 10".getBytes(UTF_8), AppStateManager.load(MSGooglePlayUtils.apiClient, 2)
                .await().getLoadedResult().getLocalData());
    }

    @Test
    public void loadsTheSnapshotOrElseSlot2() {
        signIn("loader@gmail.com");
        Game.snapshotName = "loader-snapshot";
        MSGooglePlayUtils.saveUserDataToGoogleCloud("from snapshot".getBytes(UTF_8));
        idle();
        MSGooglePlayUtils.getUserDataFromGoogleCloud();
        idle();
        assertLast("finishedWithDownload(true, from snapshot)", "finishedWithDownload");

        // no such snapshot (4000): the old cloud save's slot 2 is read
        AppStateManager.changeFromAnotherDevice("loader@gmail.com", 2, "from slot".getBytes(UTF_8));
        Game.snapshotName = "never-saved";
        MSGooglePlayUtils.getUserDataFromGoogleCloud();
        idle();
        assertLast("finishedWithDownload(true, from slot)", "finishedWithDownload");
    }

    @Test
    public void slotStatusesAndConflicts() {
        // Slot storage is used for the whole test, including the first save made before sign-in.
        Game.usesSavedGames = false;
        // not signed in (2): the save fails
        MSGooglePlayUtils.saveUserDataToGoogleCloud("lost".getBytes(UTF_8));
        idle();
        assertEquals(Collections.singletonList("finishedWithUpload(false)"), Game.calls("finishedWithUpload"));

        signIn("slots@gmail.com");
        MSGooglePlayUtils.getUserDataFromGoogleCloud();
        idle();
        assertLast("finishedWithDownload(false, null)", "finishedWithDownload"); // 2002: never saved

        // changed on another device since this one last saw it: the conflict keeps this device's data
        MSGooglePlayUtils.saveUserDataToGoogleCloud("old".getBytes(UTF_8));
        idle();
        AppStateManager.changeFromAnotherDevice("slots@gmail.com", 2, "theirs".getBytes(UTF_8));
        MSGooglePlayUtils.saveUserDataToGoogleCloud("mine".getBytes(UTF_8));
        idle();
        MSGooglePlayUtils.getUserDataFromGoogleCloud();
        idle();
        assertLast("finishedWithDownload(true, mine)", "finishedWithDownload");

        // signed out (2): the client is reconnected, which signs in again
        MonsterStrikeStadium.gameServicesSignIn();
        // The sign-out's own calls are dropped, so only what the next load sends is checked.
        Game.received.clear();
        MSGooglePlayUtils.getUserDataFromGoogleCloud();
        idle();
        // The load reports no download while signed out; its only trace is the fresh sign-in.
        assertEquals(Collections.singletonList("finishedWithAuth(true, slots@gmail.com)"), Game.received);
    }

    @Test
    public void deletesEverySnapshotOnePassAtATime() {
        signIn("deleter@gmail.com");
        // Both saves are issued before idling, so two snapshots exist when the delete starts.
        for (String name : Arrays.asList("first", "second")) {
            Game.snapshotName = name;
            MSGooglePlayUtils.saveUserDataToGoogleCloud(name.getBytes(UTF_8));
        }
        idle();
        MSGooglePlayUtils.deleteUserDataFromGoogleCloudSG();
        idle();
        assertEquals(0, Games.Snapshots.load(MSGooglePlayUtils.apiClient, false).await().getSnapshots().getCount());
        // One call reports the whole pass, with 1, even though two snapshots were removed.
        assertEquals(Collections.singletonList("finishedWithDelete(1)"), Game.calls("finishedWithDelete"));
    }
}
