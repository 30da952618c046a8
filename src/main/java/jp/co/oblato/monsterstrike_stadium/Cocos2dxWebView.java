package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Tells whether a web view is showing over the game screen; key events then belong to the page
 * instead of the game.
 */
public class Cocos2dxWebView {

    static Context sContext = null;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static boolean isDispWebView() {
        // Also false when no context has been set.
        if (!(sContext instanceof Activity)) {
            return false;
        }
        return hasShownWebView(((Activity) sContext).getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and stops at the first shown web view.
     */
    private static boolean hasShownWebView(View view) {
        if (view instanceof WebView) {
            // isShown is true only if the view and all its ancestors are visible.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasShownWebView(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
