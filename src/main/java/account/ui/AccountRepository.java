/*
 * Fetches account data for AccountViewModel and publishes the results into LiveData objects that
 * the caller passes in. fetchFlag asks UserInfoManager to refresh subscription info, but only for
 * a logged-in user and only when no earlier fetchFlag request is still pending. fetchSubscribe has
 * no such guard; it queries the subscribe endpoint and delivers the result on the main thread.
 */
package account.ui;

import androidx.lifecycle.MutableLiveData;

import app.content.UserInfoManager;
import app.net.ApiClient;
import app.net.ErrorObserver;
import com.obrerel.model.bean.SubscribeObj;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;

public class AccountRepository {

    /**
     * Set when a flag request starts and cleared in both callbacks; calls made while it is set
     * return immediately, so at most one flag request is pending at a time.
     */
    private boolean loading = false;

    public AccountRepository() {
    }

    public void fetchFlag(MutableLiveData<Boolean> flagLiveData) {
        if (loading) {
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            loading = false;
            return;
        }
        loading = true;
         // On success the flag is set to true whatever the returned data is; on failure the
         // LiveData is left unchanged.
         UserInfoManager.refreshSubInfoIfLoggedIn(new ErrorObserver<Object>() {

            @Override
            protected void onData(Object data) {
                if (flagLiveData != null) {
                    flagLiveData.setValue(true);
                }
                loading = false;
            }

            @Override
            protected void onFailure(ResultException e) {
                loading = false;
                if (e != null) {
                    e.getMessage();
                }
            }
         });
    }

    public void fetchSubscribe(MutableLiveData<SubscribeObj> subscribeLiveData) {
        // The request runs on the io scheduler and results arrive on the main thread, where
        // setValue is allowed.
        ApiClient.getMainApi()
                .getSubscribeInfo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new ErrorObserver<SubscribeObj>() {
                            @Override
                            protected void onData(SubscribeObj subscribeObj) {
                                // A null result leaves the LiveData's current value in place.
                                if (subscribeObj == null) {
                                    return;
                                }
                                if (subscribeLiveData != null) {
                                    subscribeLiveData.setValue(subscribeObj);
                                }
                            }




                            @Override
                            protected void onFailure(ResultException e) {
                                if (e != null) {
                                    e.getMessage();
                                }
                            }
                        });
    }
}
