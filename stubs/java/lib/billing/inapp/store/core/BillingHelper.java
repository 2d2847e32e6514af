// Stand-in for the outside billing library (no app store here). It answers unpaid: nothing is
// owned, a purchase never completes (it reports a billing error) and there is nothing to restore.
// Only a test's own call to markOwnedForTest may mark a product owned.
package lib.billing.inapp.store.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {

    public interface Listener {
        void onPurchased(String productId, PurchaseDetails details);

        void onBillingError(int errorCode, Throwable error);

        void onHistoryRestored();

        void onBillingReady();
    }

    /** The store cannot be reached. */
    public static final int ERROR_BILLING_UNAVAILABLE = 3;

    private static final Set<String> owned = new HashSet<>();
    private static final List<String> purchaseRequests = new ArrayList<>();

    private Listener listener;

    public BillingHelper(Context context, String licenseKey, Listener listener) {
        this.listener = listener;
    }

    public void initialize() {
        if (listener != null) {
            listener.onBillingReady();
        }
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(owned);
    }

    public boolean purchase(Activity activity, String productId) {
        purchaseRequests.add(productId);
        if (listener != null) {
            listener.onBillingError(ERROR_BILLING_UNAVAILABLE, new IllegalStateException("no app store: " + productId));
        }
        return false;
    }

    /** Never starts a request of its own, so it handles none. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        listener = null;
    }

    /** For tests only: marks a product owned for every helper. */
    public static void markOwnedForTest(String productId) {
        owned.add(productId);
    }

    /** For tests only: the product ids whose purchase was started. */
    public static List<String> purchaseRequestsForTest() {
        return new ArrayList<>(purchaseRequests);
    }

    /** For tests only: nothing owned, no purchase started. */
    public static void resetForTest() {
        owned.clear();
        purchaseRequests.clear();
    }
}
