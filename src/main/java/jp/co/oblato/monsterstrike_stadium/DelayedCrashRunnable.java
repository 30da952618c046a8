/*
 * Middle step of the crash chain: run 100 ms after the dialog click, it posts a CrashRunnable
 * another 100 ms later, so the throw comes about 200 ms after the button press.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.os.Handler;

class DelayedCrashRunnable implements Runnable {

    // **********************************************************************************************
    // ** Runnable Implementors *********************************************************************
    public void run() {
        // Created inside run, so it binds to the Looper of the thread running this, which is the
        // same thread that posted it.
        Handler handler = new Handler();
        CrashRunnable crashRunnable = new CrashRunnable(this);
        handler.postDelayed(crashRunnable, 100);
    }

    // **********************************************************************************************
    // ** Dependancies ******************************************************************************
    final ButtonClickListener listener;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    DelayedCrashRunnable(ButtonClickListener listener) {
        this.listener = listener;
    }

}
