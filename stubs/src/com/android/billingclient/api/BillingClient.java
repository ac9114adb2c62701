// Stand-in for Google Play Billing (not served by any registry): connects at once, lists the asked products, and ends
// every purchase flow unpaid (USER_CANCELED) unless a test's own call set a purchase (StandInBilling).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This always connects with OK on the next main-thread turn and never calls
        // onBillingServiceDisconnected, whatever the device has.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        final List<ProductDetails> list = new ArrayList<>();
        // Every product asked for is listed, whether or not it exists. Play returns only the
        // products set up for the app.
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            list.add(new ProductDetails(p.getProductId(), p.getProductType()));
        }
        main.post(() -> l.onProductDetailsResponse(result(), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        List<BillingFlowParams.ProductDetailsParams> products = params.getProductDetailsParamsList();
        final Purchase purchase = products.isEmpty() ? null
                : StandInBilling.takePurchase(products.get(0).getProductDetails().getProductId());
        main.post(() -> {
            if (listener == null) return;
            if (purchase != null) {
                listener.onPurchasesUpdated(result(), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Unpaid"), null);
            }
        });
        return result();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        final List<Purchase> owned = StandInBilling.owned(params.getProductType());
        main.post(() -> l.onQueryPurchasesResponse(result(), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        final boolean done = StandInBilling.consume(params.getPurchaseToken());
        main.post(() -> l.onConsumeResponse(done ? result()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"), params.getPurchaseToken()));
    }

    private static BillingResult result() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds with a null listener, where the library throws IllegalArgumentException. A
         * purchase flow then reports to no one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
