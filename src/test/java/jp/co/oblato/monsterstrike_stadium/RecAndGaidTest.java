package jp.co.oblato.monsterstrike_stadium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kayac.lobi.libnakamap.rec.LobiRec;
import com.mobileapptracker.gaidwrapper.CocosGAIDInterface;

import libmonsterstrike.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Arrays;

/** Lobi's video-post result and the advertising id, as they reach the game. */
@RunWith(RobolectricTestRunner.class)
public class RecAndGaidTest {

    @Before
    public void reset() {
        // Game keeps what the app sent to the game across tests. Clearing it here lets the size
        // checks below count only this test's calls.
        Game.reset();
    }

    private static void postFinished(boolean tryPost) {
        getApplication().sendBroadcast(new Intent(LobiRec.ACTION_FINISH_POST_VIDEO_ACTIVITY)
                .putExtra(LobiRec.EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST, tryPost));
        // The broadcast is delivered on the main looper. Without idling, the receiver has not run
        // when the assertions read Game.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoPostResultReachesGameUntilActivityIsDestroyed() {
        ActivityController<MonsterStrikeStadium> game =
                Robolectric.buildActivity(MonsterStrikeStadium.class).setup();
        postFinished(true);
        assertEquals(Arrays.asList("onFinishPostVideoActivity(true)"), Game.calls("onFinishPostVideoActivity"));

        // After destroy the activity no longer takes the broadcast, so the later post with false
        // adds no second call.
        game.pause().stop().destroy();
        postFinished(false);
        assertEquals(1, Game.calls("onFinishPostVideoActivity").size());
    }

    @Test
    public void advertisingIdReachesGameAndErrorsOnlyLog() throws Exception {
        CocosGAIDInterface gaid = new CocosGAIDInterface();
        gaid.encounteredGooglePlayServicesNotAvailableException(new GooglePlayServicesNotAvailableException(1));
        gaid.encounteredGooglePlayServicesRepairableException(
                new GooglePlayServicesRepairableException(2, "update", new Intent()));
        gaid.encounteredIOException(new IOException("offline"));
        // None of the three errors reaches the game.
        assertTrue(Game.received.isEmpty());
        // Each error is only logged, once, under the tag matgaidcocos.
        assertEquals(3, ShadowLog.getLogsForTag("matgaidcocos").size());

        gaid.retrievedGAID("38400000-8cf0-11bd-b23e-10b96e40000d", true);
        assertEquals(Arrays.asList("nativeRetrievedGAID(38400000-8cf0-11bd-b23e-10b96e40000d, true)"), Game.received);
    }
}
