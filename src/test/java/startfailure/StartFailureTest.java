package startfailure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import jp.co.oblato.monsterstrike_stadium.AlertDialogActivity;
import jp.co.oblato.monsterstrike_stadium.MonsterStrikeStadium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Outside the game's test package, so the native game library is absent, as on a broken install. */
@RunWith(RobolectricTestRunner.class)
public class StartFailureTest {

    @Test
    public void withoutTheGameLibraryTheStartClushDialogEndsTheProcessWithTheCheckText() {
        // Only create runs: the activity finishes during it and hands the check text to
        // AlertDialogActivity.
        MonsterStrikeStadium main = Robolectric.buildActivity(MonsterStrikeStadium.class).create().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), next.getComponent().getClassName());
        String checkText = next.getStringExtra("ERR_STRING");
        // Only the prefix is fixed; the rest of the check text is not compared.
        assertTrue(checkText, checkText.startsWith("[staticLibCheck]Not found[1].  -1 "));

        Robolectric.buildActivity(AlertDialogActivity.class, next).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start error", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The process ends 200 ms after the click. Nothing has thrown at 199 ms, and one more
        // millisecond throws the check text.
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        RuntimeException crash = assertThrows(RuntimeException.class,
                () -> ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS));
        assertEquals(checkText, crash.getMessage());
    }
}
