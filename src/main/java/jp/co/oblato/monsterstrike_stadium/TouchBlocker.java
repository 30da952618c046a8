/*
 * Installed on the shared WebView to stop drag gestures: it consumes move events and lets other
 * events through, so the banner cannot be scrolled but taps still reach the page.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener {

    // **********************************************************************************************
    // ** Interface Implementors ********************************************************************
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_MOVE returns true and is consumed; DOWN and UP return false and reach the
        // WebView, so a tap still works.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    // **********************************************************************************************
    // ** Dependencies ******************************************************************************
    final WebViewSetupRunnable parent;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    TouchBlocker(WebViewSetupRunnable parent) {
        this.parent = parent;
    }
}
