/*
 * Stands in for the device's SoftBank store app (package com.lorrivia.xgen): install() puts the
 * package into Robolectric's package manager and starts the app's parts, its licence service
 * (com.lorrivia.xgen.DrmRequestReceiver, which always refuses) and its billing provider
 * (com.lorrivia.xgen.XgenBilling); installSilent() installs it with a licence service that never
 * answers. sell() lists a product in the store; pay() is the user paying on the store's purchase
 * screen that an app opened, and gives that screen's answer.
 */
package libmonsterstrike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.lorrivia.xgen.DrmRequestReceiver;
import com.lorrivia.xgen.XgenBilling;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class XgenStore {

    public static final String PACKAGE = "com.lorrivia.xgen";

    private static XgenBilling billing;

    private XgenStore() {}

    public static void install() {
        installSilent();
        RuntimeEnvironment.getApplication().registerReceiver(new DrmRequestReceiver(),
                new IntentFilter("com.lorrivia.xgen.drm.TRIGGER_REQUEST"));
    }

    public static void installSilent() {
        Application app = RuntimeEnvironment.getApplication();
        // Every device has an Android id, which the licence is tied to; Robolectric starts without.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a6c1e9b7d4058");
        }
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // Where its code lies. The DRM builds a PathClassLoader on it; on this JVM that loader finds
        // no dex there (it logs "unknown path") and finds the licence inspector through its parent.
        info.applicationInfo.sourceDir = "/data/app/" + PACKAGE + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Its launcher screen, which the licence notifications open.
        ComponentName home = new ComponentName(PACKAGE, PACKAGE + ".StoreActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, launcher);
        billing = Robolectric.buildContentProvider(XgenBilling.class).create(PACKAGE + ".billing").get();
    }

    public static void sell(String productId, String title, String price, String description) throws Exception {
        billing.sell(productId, title, price, description);
    }

    public static Intent pay(Intent purchaseScreen) throws Exception {
        return billing.buy(purchaseScreen);
    }
}
