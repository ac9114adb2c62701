package com.obrerel.biz.sub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.model.net.SubBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.mall.activity.UWNCWebActivity;

import app.billing.GooglePlayBilling;
import app.net.HostConfig;
import app.urlconfig.UrlConfigHelper;

/**
 * The subscribe flow: opens the subscription center page for a scene, buys a product through
 * Play billing (whose purchases the server confirms through the SUBSCRIBE message, posting the
 * result on "subscribe.broadcast.action.finish"), and takes the confirmed subscription in.
 */
public class SubscriptionManager2 {
    private static GooglePlayBilling billing;

    /** Opens the subscription center; origin is the scene that led there. */
    public static void openSubscribeScene(Context context, int origin) {
        if (context == null) {
            return;
        }
        String url = UrlConfigHelper.getSubCenterUrl();
        // the built-in address has no host
        if (url.startsWith("/")) {
            url = HostConfig.webBaseUrl + url;
        }
        if (url.endsWith("=")) {
            url = url + origin;
        }
        Bundle bundle = new Bundle();
        bundle.putString("uwnc_web_key_url", url);
        ActivityLauncher.startActivity(context, UWNCWebActivity.class, bundle);
    }

    /** Starts the purchase of a subscription product. */
    public static void subscribe(Activity activity, String productId) {
        if (billing == null) {
            billing = new GooglePlayBilling("SUBSCRIBE", null);
        }
        billing.purchase(activity, productId, BillingClient.ProductType.SUBS);
    }

    /** Asks billing again for purchases that were made but not yet handled. */
    public static void checkPendingPurchase() {
        if (billing != null) {
            billing.queryPurchases();
        }
    }

    public static void release() {
        if (billing != null) {
            billing.destroy();
            billing = null;
        }
    }

    /** Takes in the subscription the server confirmed; the calling page shows it. */
    public static void onSubscribeSuccess(Activity activity, SubBean sub, int curSubType, boolean showResult) {
        if (sub == null || sub.getSubDetailInfo() == null) {
            return;
        }
        SubscriptionManager subscription = UserManager.getInstance().getSubscription();
        if (subscription != null) {
            subscription.updateSubInfo(sub.getSubDetailInfo(), UserManager.getInstance().getCurrentUid(), true);
        }
    }
}
