/*
 * Builds the ShareResultListener that a share dialog reports into, and turns each integer result
 * code into user toasts, a server share record and a ShareBean for an optional
 * ShareActionListener. createShareListener returns an anonymous listener that captures the dialog,
 * the shared object, the id, the type and the action listener. Each of its four callbacks matches
 * the code against fixed values and ignores any other value. Successful shares go through
 * reportShareResult, which submits the record on an IO thread unless the object is an
 * AppletsInfoBean. The record carries the dialog's track point when the dialog is a
 * ShareBaseDialog.
 */
package com.obrerel.ui.share;

import android.app.Dialog;

import androidx.annotation.NonNull;

import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.model.AppletsInfoBean;
import com.obrerel.model.ShareBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.mall.control.ShareActionListener;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ToastUtils;
import com.google.gson.JsonObject;
import com.galviza.obrerel.lite.R;

import analytics.AppEventTracker;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.share.ShareBaseDialog;
import app.share.ShareResultListener;

public class ShareCallbackHelper {

    /**
     * dialog, object and listener may be null. A null dialog or a non-ShareBaseDialog gives a null
     * track point, and a null object means reportShareResult always submits. A null listener skips
     * the ShareBean callbacks; in onNotInstalled, and for code 308 in onError, it shows a toast
     * instead.
     */
    public static ShareResultListener createShareListener(Dialog dialog, Object object, String shareObjID, String shareType, ShareActionListener listener) {

        return new ShareResultListener() {
            @Override
            public void onSuccess(int code, String platFormLabel) {

                // Counted on every success callback, before any code is matched, so unrecognised
                // codes are counted too.
                AppEventTracker.reportShare();
                // Codes 313, 312, 311 and 310 are tested with separate ifs rather than the else-if
                // chain below. Since code holds one value, at most one branch of the whole method
                // runs. For example, 313 reports source "byTEXT" and forwards platform "byTEXT"
                // without a toast.
                if (code == 313) {
                    reportShareResult(object, platFormLabel, shareObjID, shareType, "byTEXT", getTrackPoint());
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("byTEXT");
                        listener.onShareNative(bean);
                    }
                }

                // Of the separate tests, only 312 shows the success toast. Its report source is
                // "byMESSENGER" while the ShareBean platform is "ACCOUNT_BYMESSENGER_TYPE", so the
                // two labels differ for the same share.
                if (code == 312) {
                    ToastUtils.showToastSafe(R.string.shared_successfully);
                    reportShareResult(object, platFormLabel, shareObjID, shareType, "byMESSENGER", getTrackPoint());
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("ACCOUNT_BYMESSENGER_TYPE");
                        listener.onShareNative(bean);
                    }
                }
                if (code == 311) {
                    reportShareResult(object, platFormLabel, shareObjID, shareType, "byIG_STORIES", getTrackPoint());
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("ACCOUNT_BYIG_STORIES");
                        listener.onShareNative(bean);
                    }
                }

                //其中 Instagram
                if (code == 310) {
                    reportShareResult(object, platFormLabel, shareObjID, shareType, "byIG", getTrackPoint());
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("INSTAGRAM");
                        listener.onShareNative(bean);
                    }
                }
                // Code 304 only shows the copied toast and forwards COPYLINK, and nothing is
                // submitted to the server. Code 305 below likewise reports nothing and shows no
                // toast.
                if (code == 304) {
                    ToastUtils.showToastSafe(R.string.copied);
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("COPYLINK");
                        listener.onShareNative(bean);
                    }
                } else if (code == 300) {
                    // For code 300 the server source is "byFK" while the listener receives
                    // platform "FACEBOOK". Codes 301 and 302 follow the same pattern with
                    // byTW/TWITTER and byWH/WHATSAPP.
                    ToastUtils.showToastSafe(R.string.shared_successfully);
                    reportShareResult(object, platFormLabel, shareObjID, shareType, "byFK", getTrackPoint());
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("FACEBOOK");
                        listener.onShareNative(bean);
                    }
                } else if (code == 301) {
                    ToastUtils.showToastSafe(R.string.shared_successfully);
                    reportShareResult(object, platFormLabel, shareObjID, shareType, "byTW", getTrackPoint());
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("TWITTER");
                        listener.onShareNative(bean);
                    }
                } else if (code == 302) {
                    ToastUtils.showToastSafe(R.string.shared_successfully);
                    reportShareResult(object, platFormLabel, shareObjID, shareType, "byWH", getTrackPoint());
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("WHATSAPP");
                        listener.onShareNative(bean);
                    }
                } else if (code == 305) {
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("MORE");
                        listener.onShareNative(bean);
                    }
                } else if (code == 308) {
                    // Code 308 reports source "FB_STORIES" and forwards platform "FACEBOOK_STORY";
                    // unlike 311, it also shows the success toast.
                    ToastUtils.showToastSafe(R.string.shared_successfully);
                    reportShareResult(object, platFormLabel, shareObjID, shareType, "FB_STORIES", getTrackPoint());
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("SUCCEED");
                        bean.setSharePlatform("FACEBOOK_STORY");
                        listener.onShareNative(bean);
                    }
                }
            }

            // For codes 300, 301, 302 and 308, a cancellation shows a toast and forwards a
            // ShareBean with state CANCEL through listener.onShareWhatsApp, whatever the platform.
            // Codes 304, 305 and any other value do nothing.
            @Override
            public void onCancel(int type) {
                new StringBuilder().append("onCancel: ").append(type);
                if (type == 300) {
                    ToastUtils.showToastSafe(R.string.cancelled_full_stop);
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("CANCEL");
                        bean.setSharePlatform("FACEBOOK");
                        listener.onShareWhatsApp(bean);
                    }
                } else if (type == 301) {
                    ToastUtils.showToastSafe(R.string.cancelled_full_stop);
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("CANCEL");
                        bean.setSharePlatform("TWITTER");
                        listener.onShareWhatsApp(bean);
                    }
                } else if (type == 302) {
                    ToastUtils.showToastSafe(R.string.cancelled_full_stop);
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("CANCEL");
                        bean.setSharePlatform("WHATSAPP");
                        listener.onShareWhatsApp(bean);
                    }
                } else if (type == 304) {
                } else if (type == 305) {
                } else if (type == 308) {
                    ToastUtils.showToastSafe(R.string.cancelled_full_stop);
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("CANCEL");
                        bean.setSharePlatform("FACEBOOK_STORY");
                        listener.onShareWhatsApp(bean);
                    }
                }
            }

            // Only 302 and 308 are handled. With a listener, the UNINSTALL ShareBean goes to
            // onShareFacebook and no toast appears; without one, the user gets the matching
            // not-installed toast.
            @Override
            public void onNotInstalled(int code) {
                if (code == 302) {
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("UNINSTALL");
                        bean.setSharePlatform("WHATSAPP");
                        listener.onShareFacebook(bean);
                    } else {
                        ToastUtils.showToastSafe(R.string.uninstall_whatsApp);
                    }
                } else if (code == 308) {
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("UNINSTALL");
                        bean.setSharePlatform("FACEBOOK_STORY");
                        listener.onShareFacebook(bean);
                    } else {
                        ToastUtils.showToastSafe(R.string.uninstall_facebook);
                    }
                }
            }

            // For codes 300, 301, 302 and 308, failures are forwarded as ERROR ShareBeans through
            // listener.onShareTwitter. Codes 304, 305 and any other value only pass through the
            // network check.
            @Override
            public void onError(int type) {

                new StringBuilder().append("onError : ").append(type);

                // Runs for every error code before the branches, so an offline failure on 300 to
                // 302 shows the network toast and then share_failed.
                if (!AppUtils3.isNetworkConnected()) {
                    ToastUtils.showToastSafe(R.string.network_error_full_stop);
                }

                if (type == 300) {
                    ToastUtils.showToastSafe(R.string.share_failed);
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("ERROR");
                        bean.setSharePlatform("FACEBOOK");
                        listener.onShareTwitter(bean);
                    }
                } else if (type == 301) {
                    ToastUtils.showToastSafe(R.string.share_failed);
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("ERROR");
                        bean.setSharePlatform("TWITTER");
                        listener.onShareTwitter(bean);
                    }
                } else if (type == 302) {
                    ToastUtils.showToastSafe(R.string.share_failed);
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("ERROR");
                        bean.setSharePlatform("WHATSAPP");
                        listener.onShareTwitter(bean);
                    }
                } else if (type == 304) {
                } else if (type == 305) {
                } else if (type == 308) {
                    // For 308, share_failed is shown only when there is no listener, whereas 300
                    // to 302 show it in both cases.
                    if (listener != null) {
                        ShareBean bean = new ShareBean();
                        bean.setShareResultState("ERROR");
                        bean.setSharePlatform("FACEBOOK_STORY");
                        listener.onShareTwitter(bean);
                    } else {
                        ToastUtils.showToastSafe(R.string.share_failed);
                    }
                }
            }

            // Read at each report, not cached. It returns null for a null dialog, because
            // instanceof is false for null.
            private String getTrackPoint() {
                return dialog instanceof ShareBaseDialog ? ((ShareBaseDialog) dialog).getEncryptedTrackPoint() : null;
            }
        };
    }

    /**
     * Passes a null object, so every successful share through this listener is submitted rather
     * than treated as an applet.
     */
    public static ShareResultListener createShareListenerWithoutObject(Dialog dialog, String shareObjID, String shareType, ShareActionListener listener) {
        return createShareListener(dialog, null, shareObjID, shareType, listener);
    }

    /**
     * Reached from onSuccess for every matched code except 304 and 305. source is the fixed label
     * chosen there, and trackPoint may be null.
     */
    public static void reportShareResult(Object object, String platFormLabel, String shareObjID, String shareType, String source, String trackPoint) {
        // 个性化小游戏不产上报
        if (object instanceof AppletsInfoBean) {
            // For an AppletsInfoBean the method fills an EvtData with the game id, the game type
            // and the platform label, then returns before any request is made.
            AppletsInfoBean appletsInfoBean = (AppletsInfoBean) object;
            EvtData evtData = new EvtData();
            evtData.setGameID(appletsInfoBean.getGameId());
            evtData.setGameType(appletsInfoBean.getGameType());
            evtData.setShareButton(platFormLabel);
            return;
        }
        // Subscribed on the IO scheduler and observed on the main thread. Both ErrorObserver
        // callbacks are empty, so the outcome never reaches the user or the listener.
        ApiClient.getMainApi()
                .submitShareRecord(shareObjID, shareType, source, trackPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException throwable) {
                    }

                    @Override
                    protected void onData(@NonNull JsonObject o) {
                    }
                });
    }
}
