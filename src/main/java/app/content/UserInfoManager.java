/*
 * Fetches the changeable part of the user profile from the main API and applies it to UserManager,
 * the subscription manager and preferences. fetchUserInfo applies the full profile.
 * refreshSubInfoIfLoggedIn only refreshes the subscription detail, and sends no request at all for
 * a signed-out user. Both run the request on io and apply the result on the main thread before the
 * observer receives it.
 */
package app.content;

import com.obrerel.biz.sub.SubDetailInfo;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.model.User;
import com.obrerel.model.net.MutabUserInfoBean;
import com.obrerel.storage.cache.UserManager;
import com.google.gson.Gson;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.rx.android.MainThreadScheduler;

import io.reactivex.functions.Consumer;

import prefs.PreferenceUtils;

public class UserInfoManager {

    private static void saveUserInfo(MutabUserInfoBean data) {
        updateSubDetail(data.getSubDetailInfo());
        UserManager.getInstance().updateUserHonour(data);
        // Works on a copy of the user and commits it with setUser, then stores the committed user
        // as JSON in preferences.
        User user = UserManager.getInstance().getUserCopy();
        user.setCoin(data.getCoin());
        user.setScore(data.getScore());
        user.setPendingPointsCount(data.getPendingPointsCount());
        user.setGrade(data.getGrade());
        // A null or non-numeric count makes parsing throw, which ends the stream through the
        // observer's onError. By then the subscription and honour updates are already applied, but
        // setUser has not run.
        user.setFollowingCount(Integer.parseInt(data.getFollowingCount()));
        user.setFollowerCount(Integer.valueOf(data.getFollowerCount()));
        user.setVipType(data.getVipType());
        user.setVerifiedInfo(data.getVerifiedInfo());
        user.setCoupons(data.getCoupons());
        UserManager.getInstance().setUser(user);
        PreferenceUtils.putString("LAST_AUTH_USER_INFO_1", (new Gson()).toJson(user));
    }

    public static void fetchUserInfo(ErrorObserver errorObserver) {
        ApiClient.getMainApi().getMutableUserInfo().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .doOnNext(new Consumer<MutabUserInfoBean>() {
                    @Override
                    public void accept(MutabUserInfoBean data) throws Exception {
                        saveUserInfo(data);
                    }
                })
                .subscribe(errorObserver);
    }

    public static void refreshSubInfoIfLoggedIn(ErrorObserver errorObserver) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        ApiClient.getMainApi().getMutableUserInfo().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .doOnNext(new Consumer<MutabUserInfoBean>() {
                    @Override
                    public void accept(MutabUserInfoBean data) throws Exception {
                        updateSubDetail(data.getSubDetailInfo());
                    }
                })
                .subscribe(errorObserver);
    }

    private static void updateSubDetail(SubDetailInfo subDetail) {
        SubscriptionManager subscription = UserManager.getInstance().getSubscription();
        // Without a subscription manager the detail is dropped; otherwise it is applied for the
        // current uid.
        if (subscription != null) {
            subscription.update(subDetail, UserManager.getInstance().getCurrentUid());
        }
    }
}
