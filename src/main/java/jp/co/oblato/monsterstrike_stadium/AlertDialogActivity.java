/*
 * Shows a one-button error dialog when started and stores the intent's ERR_STRING extra in a
 * static field. Pressing the button hands off to ButtonClickListener, which starts a delayed chain
 * through DelayedCrashRunnable to CrashRunnable, and CrashRunnable throws an exception carrying
 * that stored message.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class AlertDialogActivity extends Activity {

    // **********************************************************************************************
    // ** Data Fields *******************************************************************************
    static String errorMessage = "Unnown error.";

    // **********************************************************************************************
    // ** Protected Methods *************************************************************************
    protected void showStartClushDialog() {
        String title = getText(R.string.StartClushDialog_title).toString();
        String message = getText(R.string.StartClushDialog_body).toString();
        String button = getText(R.string.StartClushDialog_button).toString();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The dialog text comes from string resources, not from errorMessage; only this button's
        // click leads to the crash.
        dialog.setPositiveButton(button, new ButtonClickListener(this));
        dialog.create().show();
    }

    // **********************************************************************************************
    // ** Activity Overrides ************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Must be stored before the dialog appears, because CrashRunnable reads this field at the
        // end of the chain the button starts.
        errorMessage = intent.getStringExtra("ERR_STRING");
        showStartClushDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
