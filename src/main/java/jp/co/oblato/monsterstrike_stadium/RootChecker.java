/*
 * Reports whether the device looks rooted. The result is true if any of five superuser packages is
 * installed or if an "su" process can be started. The checks short-circuit, so the process is
 * launched only when no package is found.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class RootChecker {
    private static boolean canExecuteSu() {
        try {
            // su コマンドが実行可能かどうかのチェック
            Runtime r = Runtime.getRuntime();
            // exec throws when no su can be started. A started process is destroyed at once
            // without being waited on, so only the ability to launch it counts.
            Process p = r.exec("su");
            p.destroy();
            Log.d("debug", "checkSu true");
            return true;
        } catch (Exception e) {
            Log.d("debug", "checkSu false");
            return false;
        }
           
    }

    private static boolean hasSuperuserApp(Context context) {
        // さまざまなRootアプリがインストールされているかどうか
        if(hasPackage(context, "com.noshufou.android.su")){
            return true;
        }
        if(hasPackage(context, "eu.chainfire.supersu")){
            return true;
        }
        if(hasPackage(context, "com.qine.su")){
            return true;
        }
        if(hasPackage(context, "com.koushikdutta.superuser")){
            return true;
        }
        if(hasPackage(context, "com.noshufou.android.su.elite")){
            return true;
        }
        return false;
    }

    private static boolean hasPackage(Context context, String packagename){
        try {
            PackageManager manager = context.getPackageManager();
            // getApplicationInfo throws NameNotFoundException for a package that is not installed.
            // Any exception is treated as absent.
            manager.getApplicationInfo(packagename,PackageManager.GET_META_DATA);
            Log.d("debug", "checkSuperuser "+packagename+" true");
            return true;
        } catch (Exception e) {
            // do nothing!
        }
        Log.d("debug", "checkSuperuser "+packagename+" false ");
        return false;
    }

    public static boolean checkRootStatus(Context context){
        
        // root化状態をチェックする
        boolean rooted = ( hasSuperuserApp(context) || canExecuteSu() );

        // 結果を表示する
        Log.d("debug", rooted ? "Root化状態確認！" : "Rootk化していません！");
        
        return( rooted );
    }
}
