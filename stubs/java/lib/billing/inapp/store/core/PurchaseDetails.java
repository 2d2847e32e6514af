// Stand-in for the outside billing library's purchase record (no app store here).
package lib.billing.inapp.store.core;

public class PurchaseDetails {
    public final String productId;

    public PurchaseDetails(String productId) {
        this.productId = productId;
    }
}
