/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine and
 * its GL renderer are not rebuilt: onCreate hands the native game its start-up values, as the
 * engine does, and shows a plain view where the GL surface would be. Like the GL surface, that view
 * holds the focus and consumes BACK and MENU, which the game acts on.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private static native void nativeSetApkPath(String apkPath);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws UnsatisfiedLinkError when the game library is not loaded.
        nativeSetApkPath(getApplicationInfo().sourceDir);
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.rgb(16, 64, 32));
        surface.setFocusableInTouchMode(true);
        surface.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
            }
        });
        setContentView(surface);
        surface.requestFocus();
    }
}
