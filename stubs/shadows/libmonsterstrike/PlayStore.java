/*
 * Stands in for the device: the Play Store app (com.android.vending) installed, so its in-app
 * billing service can be found and bound. Call before the game starts, e.g.
 * PlayStore.install().addProduct("orb1", "Orb x1", "¥120", "One orb");
 */
package libmonsterstrike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public final class PlayStore {

    private PlayStore() {}

    /** Installs the Play Store; returns its billing service (catalogue, pay, cancel). */
    public static InAppBillingService install() {
        Application app = RuntimeEnvironment.getApplication();
        String action = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName name = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(name);
        packageManager.addIntentFilterForService(name, new IntentFilter(action));
        InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent(action).setPackage(name.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        return service;
    }
}
