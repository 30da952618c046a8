/* Stands in for the device: a Google account added in its settings (AccountManager, type "com.google"). */
package libmonsterstrike;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.robolectric.RuntimeEnvironment;

public final class GoogleAccount {

    private GoogleAccount() {}

    /** Adds a Google account with the given name (an e-mail address) to the device. */
    public static void add(String name) {
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account(name, "com.google"), null, null);
    }
}
