package jp.co.oblato.monsterstrike_stadium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import libmonsterstrike.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Analytics hits and the push registration. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPushTest {

    @Before
    public void setUp() {
        // Runs before every test so the calls counted below come only from that test.
        Game.reset();
        // Runs AsyncTask work on the calling thread so background work ends within the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static MonsterStrikeStadium start() {
        MonsterStrikeStadium activity = Robolectric.buildActivity(MonsterStrikeStadium.class).setup().get();
        // Idling the main looper lets work posted during onCreate run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SharedPreferences gcmPreferences() {
        // The same file the activity keeps the push token and its app version in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MonsterStrikeStadium", Context.MODE_PRIVATE);
    }

    @Test
    public void hitsGoToTheGamesAnalyticsProperty() {
        Game.gaPropertyId = "UA-12345-6";
        MonsterStrikeStadium activity = start();
        MonsterStrikeStadium.GACampaignTrack("monststadium-app://top?utm_source=line&utm_campaign=spring");
        MonsterStrikeStadium.GADailyTrack();
        MonsterStrikeStadium.GAPaymentTrack("120");
        MonsterStrikeStadium.GAPaymentTrack("free"); // not a number: nothing is sent

        Tracker tracker = activity.getTracker(MonsterStrikeStadium.TrackerName.APP_TRACKER);
        List<Map<String, String>> hits = tracker.hits();
        // Three hits: the campaign screen view, the daily start event and the numeric payment;
        // "free" sends none.
        assertEquals(3, hits.size());
        for (Map<String, String> hit : hits) {
            assertEquals("UA-12345-6", hit.get("&tid"));
        }
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("START", hits.get(0).get("&cd"));
        assertEquals("line", hits.get(0).get("&cs"));
        assertEquals("spring", hits.get(0).get("&cn"));
        assertEquals("event UX StartGame", hits.get(1).get("&t") + " " + hits.get(1).get("&ec") + " " + hits.get(1).get("&ea"));
        // The price string "120" arrives parsed as the number 120.0 in custom metric 1.
        assertEquals("event UX Pay 120.0", hits.get(2).get("&t") + " " + hits.get(2).get("&ec") + " " + hits.get(2).get("&ea")
                + " " + hits.get(2).get("&cm1"));
    }

    @Test
    public void registersForPushOncePerAppVersion() {
        start();
        List<String> tokens = Game.calls("setPushNotifyDeviceToken");
        assertEquals(1, tokens.size());
        String token = gcmPreferences().getString(MonsterStrikeStadium.PROPERTY_REG_ID, "");
        assertTrue(token.startsWith("APA91b"));
        assertEquals("setPushNotifyDeviceToken(" + token + ")", tokens.get(0));
        assertEquals(1, gcmPreferences().getInt("appVersion", 0)); // the manifest's versionCode

        // stored for this version: handed on without registering
        Game.reset();
        start();
        assertEquals(Collections.singletonList("setPushNotifyDeviceToken(" + token + ")"), Game.calls("setPushNotifyDeviceToken"));

        // stored for another version: registered anew
        gcmPreferences().edit().putInt("appVersion", 0).commit();
        Game.reset();
        start();
        String renewed = gcmPreferences().getString(MonsterStrikeStadium.PROPERTY_REG_ID, "");
        // Registering again yields a token different from the stored one, which replaces it.
        assertNotEquals(token, renewed);
        assertEquals(Collections.singletonList("setPushNotifyDeviceToken(" + renewed + ")"), Game.calls("setPushNotifyDeviceToken"));
    }
}
