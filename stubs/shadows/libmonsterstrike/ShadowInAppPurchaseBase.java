/* Stand-in for the native game library: InAppPurchaseBase's native methods (see Game). */
package libmonsterstrike;

import jp.co.oblato.monsterstrike_stadium.InAppPurchaseBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(InAppPurchaseBase.class)
public class ShadowInAppPurchaseBase extends ShadowActivity {

    @Implementation
    protected static int getItemPriceFromProductIdStr(String productId) {
        Integer price = Game.prices.get(productId);
        return price == null ? 0 : price;
    }

    @Implementation protected static int getInvitationID() { return Game.invitationId; }
    @Implementation protected static void setLastAppStoreError(int value) { Game.receive("setLastAppStoreError", value); }
}
