package jp.co.oblato.monsterstrike_stadium;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorrivia.host.drm.LorriviaDrm;

import libmonsterstrike.XgenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void storePresentRefuses() throws Exception {
        XgenStore.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorriviaDrm.validateActivity(activity);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("TITLE " + shadowOf(dialog).getTitle() + " MSG " + shadowOf(dialog).getMessage());
    }
}
