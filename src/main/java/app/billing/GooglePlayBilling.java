/*
 * Wraps the Play Billing client for one billing type: it connects on construction, and after a
 * successful setup it tells the callback and queries existing in-app and subscription purchases,
 * which are passed to the callback and then consumed. A purchase starts with purchase(), which
 * keeps the activity in a soft reference, looks up product details and launches the billing flow
 * with the first offer. Results arrive in onPurchasesUpdated, which builds a JSON report and
 * enqueues it on MessageDispatcher. Most client work goes through runWhenReady, which runs at once
 * while the connected flag is set and otherwise reconnects first. destroy() drops the callback and
 * activity map and ends the connection.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ToastUtils;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GooglePlayBilling implements PurchasesUpdatedListener {
    /**
     * Picks the report path. "SUBSCRIBE" turns on price capture and subscription reports, and
     * "RECHARGE" sends recharge reports. Any other value reports only auto-renewing purchases.
     */
    private final String billingType;
    private BillingClient mBillingClient;
    /**
     * Set true by an OK setup and false on disconnect; runWhenReady reads it to decide whether to
     * reconnect before running work.
     */
    private boolean connected;
    /**
     * Holds -1 until the first setup finishes, then the last setup response code, which
     * getSetupResponseCode exposes.
     */
    private int setupResponseCode = -1;
    private BillingCallback callback;
    /**
     * Created lazily by the first consume; entries are added but never removed here.
     */
    private Set<ConsumeParams> pendingConsumes;


    /**
     * The connection starts immediately with error toasts off. Because connected is already true
     * when the runnable runs, queryPurchases inside it does its work directly rather than
     * reconnecting.
     */
    public GooglePlayBilling(String billingType, BillingCallback callback) {
        this.callback = callback;
        this.billingType = billingType;
        mBillingClient = BillingClient.newBuilder(MusicApplication.getInstance())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        connectBillingClient(new Runnable() {
            @Override
            public void run() {
                if (GooglePlayBilling.this.callback != null)
                    GooglePlayBilling.this.callback.onBillingReady();
                queryPurchases();
            }
        }, false);
    }

    private String productId;
    /**
     * Sent as "subType" in subscription reports; setSubType must change it before the purchase
     * update arrives to affect that report.
     */
    private int subType = 10;
    /**
     * Filled only by launchBillingFlow for "SUBSCRIBE" instances; otherwise it stays 0.0 and
     * currencyCode stays null, and reportSubscription sends whatever was last set.
     */
    private double subscriptionPrice;
    private String currencyCode;

    /**
     * Builds an "afid"/"channel" envelope with a nested params object of token, itemID and
     * orderID. Only a "RECHARGE" instance gets a message type and requestID, so for any other
     * billingType nothing is enqueued. Exceptions are swallowed, so one failed report does not
     * stop the loop in onPurchasesUpdated.
     */
    private void reportRecharge(String mUserId, String mToken, String mItemId, String mOrderId) {
        try {
            getActivity();
            JsonObject jsonBodyParams = new JsonObject();
            JsonObject jsonParams = new JsonObject();
            jsonParams.addProperty("trackPoint", (String) null);
            jsonParams.addProperty("afid", mUserId);
            jsonParams.addProperty("channel", "GOOGLE_PAY");
            String messageType = null;
            if ("RECHARGE".equals(billingType)) {
                messageType = "MSG_RECHARGE";
                jsonParams.addProperty("requestID", UUID.randomUUID().toString());
            }
            jsonBodyParams.addProperty("token", mToken);
            jsonBodyParams.addProperty("itemID", mItemId);
            jsonBodyParams.addProperty("orderID", mOrderId);
            jsonParams.add("params", jsonBodyParams);
            if (messageType != null) {
                String messageData = ContentCodec.encode(jsonParams.toString());
                MessageDispatcher.getInstance().enqueue(null, messageType, messageData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike reportRecharge, this always enqueues "MSG_SUBSCRIBE", with a fresh transID each call
     * and the revenue and currency captured by the last billing-flow launch.
     */
    private void reportSubscription(String mUserId, String mToken, String mItemId, String mOrderId) {
        try {
            JsonObject jsonBodyParams = new JsonObject();
            JsonObject jsonParams = new JsonObject();
            jsonParams.addProperty("trackPoint", (String) null);
            jsonParams.addProperty("afid", mUserId);
            jsonParams.addProperty("subType", subType);
            jsonParams.addProperty("transID", UUID.randomUUID().toString());
            jsonParams.addProperty("channel", "GOOGLE_SUBS");
            jsonBodyParams.addProperty("token", mToken);
            jsonBodyParams.addProperty("productID", mItemId);
            jsonBodyParams.addProperty("orderID", mOrderId);
            jsonParams.add("params", jsonBodyParams);


            jsonParams.addProperty("revenue", subscriptionPrice);
            jsonParams.addProperty("currency", currencyCode);
            // The JSON text is encoded with ContentCodec before it goes to the dispatcher, the
            // same as the recharge path.
            String messageData = ContentCodec.encode(jsonParams.toString());
            MessageDispatcher.getInstance().enqueue(null, "MSG_SUBSCRIBE", messageData);
        } catch (Exception e) {
        }
    }

    /**
     * The whole list goes to onPurchasesRestored before any consume starts. Each purchase is then
     * consumed by its token, subscription purchases included, because queryPurchases sends both
     * product types here.
     */
    private void consumePurchases(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) return;
        if (callback != null) {
            callback.onPurchasesRestored(purchases);
        }
        for (Purchase purchase : purchases) {
            " \n 1.*** updatePurchasesConsume token: ".concat(purchase.getPurchaseToken());
            consumePurchase(purchase.getPurchaseToken(), purchase.getDeveloperPayload());
        }
    }

    /**
     * Only the purchase token goes into the consume parameters; the developer payload argument
     * does not reach them.
     */
    private void consumePurchase(String purchaseToken, String developerPayload) {
        final ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // each token is consumed only once
        if (pendingConsumes == null) {
            pendingConsumes = new HashSet<>();
        } else if (pendingConsumes.contains(params)) {
            return;
        }
        pendingConsumes.add(params);

        // The callback is checked when the response arrives, so after destroy() clears it, consume
        // results are no longer forwarded.
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String outToken) {
                if (callback != null)
                    callback.onConsumed(outToken, result.getResponseCode());
            }
        };
        // Error toasts are off, so if the reconnect's setup fails, this consume is dropped with no
        // callback.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient != null)
                    mBillingClient.consumeAsync(params, listener);
            }
        }, false);
    }

    /**
     * Nothing is queued. Each call made while disconnected starts its own connection attempt, and
     * its runnable runs only if that setup returns OK.
     */
    private void runWhenReady(Runnable runnable, boolean showError) {
        if (connected) {
            runnable.run();
        } else {
            connectBillingClient(runnable, showError);
        }
    }

    /**
     * Holds at most the single "mActivity" entry, kept soft so the billing helper does not hold
     * the screen strongly.
     */
    private HashMap<String, SoftReference<Activity>> activityRefs = new HashMap<String, SoftReference<Activity>>(2);

    /**
     * Returns null when no activity was stored or the soft reference has been cleared.
     */
    private Activity getActivity() {
        Activity a = null;
        SoftReference<Activity> sf = activityRefs.get("mActivity");
        if (sf != null) {
            a = sf.get();
        }
        return a;
    }

    /**
     * Stores the activity before the asynchronous lookup, because launchBillingFlow reads it back
     * later through getActivity. A non-OK detail response ends the purchase silently.
     */
    private void startPurchase(Activity activity, String id, String type) {
        activityRefs.put("mActivity", new SoftReference(activity));
        productId = type;
        queryProductDetails(id, type, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                ProductDetails productDetails = null;
                int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        // Only the first product detail is used; an empty or null list leaves
                        // null, which makes launchBillingFlow show the "Product is not exist"
                        // toast.
                        productDetails = list.get(0);
                    }
                    launchBillingFlow(productDetails);
                }

            }
        });
    }

    private void launchBillingFlow(ProductDetails productDetails) {
        if (productDetails == null) {
            ToastUtils.postToastText("Product is not exist");
            return;
        }
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Only the first subscription offer is used. One-time products have no offers, so
                // offerToken and the pricing list stay null.
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                String offerToken = null;
                List<ProductDetails.PricingPhase> list = null;
                if (subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size() > 0) {
                    ProductDetails.SubscriptionOfferDetails offerDetail = subscriptionOfferDetailsList.get(0);
                    offerToken = offerDetail.getOfferToken();

                    ProductDetails.PricingPhases pricingPhases = offerDetail.getPricingPhases();
                    list = pricingPhases.getPricingPhaseList();
                }
                // The price is captured from the first pricing phase, which for an offer with an
                // introductory phase is that phase's price.
                if ("SUBSCRIBE".equals(billingType) && list != null && list.size() > 0) {
                    ProductDetails.PricingPhase pricingPhase = list.get(0);
                    // Prices come in micros; for example 4990000 micros becomes 4990000 /
                    // 1000000.0 = 4.99.
                    subscriptionPrice = pricingPhase.getPriceAmountMicros() / 1000000.0;
                    currencyCode = pricingPhase.getPriceCurrencyCode();
                    "1--->".concat(subscriptionPrice + currencyCode);
                }
                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails);
                // only subscriptions carry an offer token
                if (!TextUtils.isEmpty(offerToken)) {
                    productDetailsParamsBuilder.setOfferToken(offerToken);
                }
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(productDetailsParamsBuilder.build());
                // The current user id goes to the flow as the account id, tying the Play purchase
                // to this user.
                String userId = UserManager.getInstance().getCurrentUid();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(userId)
                        .build();
                if (mBillingClient != null) {
                    // If the soft reference was cleared, getActivity() returns null and that null
                    // is what reaches launchBillingFlow.
                    mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);
                }
            }
        }, false);
    }

    /**
     * The client is called directly without runWhenReady, so callers must already be connected, as
     * queryPurchases is. A null client or non-OK result ends quietly; an OK list goes to
     * consumePurchases, which ignores null or empty lists.
     */
    private void queryPurchasesByType(String type) {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    "Billing client was null or result code (".concat(result.getResponseCode()
                            + ") was bad - quitting");
                    return;
                }
                consumePurchases(list);
            }
        });
    }

    /**
     * Does nothing once destroy() has nulled the client. The runnable runs inside the setup
     * callback only on OK; on failure, showError decides whether the debug message is toasted. A
     * later disconnect clears connected, so the next runWhenReady reconnects.
     */
    private void connectBillingClient(final Runnable runnable, final boolean showError) {
        if (mBillingClient == null) {
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                "Setup finished. Response code: ".concat(responseCode + "");
                setupResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (runnable != null)
                        runnable.run();
                } else {
                    if (showError)
                        ToastUtils.postToastText(billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * The client is ended and nulled only when isReady() is true; otherwise the reference is kept.
     */
    public void destroy() {
        if (callback != null) {
            callback = null;
        }
        if (activityRefs != null) {
            activityRefs.clear();
            activityRefs = null;
        }

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * onBillingReady follows the constructor's first OK setup, onPurchasesRestored gets each
     * non-empty OK query list, and onConsumed gets each consume response code.
     */
    public interface BillingCallback {
        void onBillingReady();

        void onConsumed(String token, int result);

        void onPurchasesRestored(List<Purchase> purchase);
    }

    /**
     * New purchases are reported here but not consumed; consumption happens only through
     * queryPurchases. USER_CANCELED and other non-OK codes produce no report.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            String userId = UserManager.getInstance().getCurrentUid();
            for (Purchase purchase : purchases) {
                " \n 3.*** submitServer token: ".concat(purchase.getPurchaseToken());
                String productId = "";
                List<String> productIds = purchase.getProducts();
                if (productIds != null && productIds.size() > 0) {
                    // A purchase with no products is reported with an empty product id.
                    productId = productIds.get(0);
                }
                // An auto-renewing purchase is reported as a subscription even on a "RECHARGE"
                // instance; a non-renewing one on any type other than these two sends nothing.
                if (purchase.isAutoRenewing() || "SUBSCRIBE".equals(billingType)) {
                    reportSubscription(userId, purchase.getPurchaseToken(), productId, purchase.getOrderId());
                } else if ("RECHARGE".equals(billingType)) {
                    reportRecharge(userId, purchase.getPurchaseToken(), productId, purchase.getOrderId());

                }
            }
        } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            "onPurchasesUpdated() got unknown resultCode: ".concat(responseCode + "");
        }
    }

    public int getSetupResponseCode() {
        return setupResponseCode;
    }


    public void purchase(Activity activity, String id, String type) {
        startPurchase(activity, id, type);
    }

    /**
     * Error toasts are on here, so a failed setup shows its debug message and the listener is
     * never called.
     */
    public void queryProductDetails(final String productId, final String productType, final ProductDetailsResponseListener listener) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(productType)
                                .build());
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
            }
        }, true);
    }

    /**
     * The two product types are queried separately, so onPurchasesRestored can fire twice, once
     * for each non-empty list.
     */
    public void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    return;
                }
                queryPurchasesByType(BillingClient.ProductType.INAPP);
                queryPurchasesByType(BillingClient.ProductType.SUBS);
            }
        }, false);
    }

    public void setSubType(int mSubType) {
        subType = mSubType;
    }
}
