/*
 * Handles the error dialog's button by posting a DelayedCrashRunnable 100 ms later on a Handler
 * for the current thread. That runnable is the first of two delayed steps that end with
 * CrashRunnable throwing.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.content.DialogInterface;
import android.os.Handler;

class ButtonClickListener implements DialogInterface.OnClickListener {

    // **********************************************************************************************
    // ** Interface Implementors ********************************************************************
    public void onClick(DialogInterface dialog, int which) {
        // A no-argument Handler binds to the calling thread's Looper, which here is the UI thread
        // that delivers dialog clicks.
        Handler handler = new Handler();
        DelayedCrashRunnable runnable = new DelayedCrashRunnable(this);
        handler.postDelayed(runnable, 100);
    }

    // **********************************************************************************************
    // ** Dependancies ******************************************************************************
    final AlertDialogActivity activity;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    ButtonClickListener(AlertDialogActivity activity) {
        this.activity = activity;
    }

}
