/*
 * Last step of the error dialog's crash chain: when run, it throws an unchecked exception whose
 * message is the text AlertDialogActivity stored.
 */
package jp.co.oblato.monsterstrike_stadium;

class CrashRunnable implements Runnable {

    public void run() {
        // Nothing here catches it, so it leaves the Handler's message loop uncaught; a null
        // errorMessage gives an exception with a null message.
        throw new RuntimeException(AlertDialogActivity.errorMessage);
    }

    // **********************************************************************************************
    // ** Dependancies ******************************************************************************
    final DelayedCrashRunnable parent;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    CrashRunnable(DelayedCrashRunnable parent) {
        this.parent = parent;
    }
}
