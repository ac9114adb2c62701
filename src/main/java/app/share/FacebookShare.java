/*
 * Shares to Facebook through a login step, then the share dialog. setActivity builds the callback
 * manager and share dialog and routes share results to the listener. share picks the photo or link
 * content, registers a login callback that shows the dialog on success, and starts a login. The
 * host must pass its activity results to onActivityResult so they reach the callback manager.
 * Until AppFlags.daemonsStopped is true, each of these three methods only initializes the SDK and
 * returns.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.core.AppFlags;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.ToastUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Collections;

public class FacebookShare extends ShareChannel {

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    Activity activity;

    public FacebookShare(int requestCode) {
        super(requestCode);
    }

    @Override
    public void share(ShareContent shareContent, String trackTag) {
        super.share(shareContent, trackTag);
        if (!AppFlags.daemonsStopped) {
            FacebookSdk.sdkInitialize(MusicApplication.getInstance());
            return;
        }
        // The availability check is made for link content, and it gates both the photo and the
        // link case.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            com.facebook.share.model.ShareContent shareData;
            // A set bitmap is shared as a photo unless the share type is "link". Otherwise the
            // content URL is shared as a link, and when there is no URL nothing is shared or
            // reported.
            if (bitmap != null && !shareContent.getShareType().equals("link")) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                shareData = new SharePhotoContent.Builder().addPhoto(photo).build();
            } else if (!TextUtils.isEmpty(shareContent.getUrl())) {
                Uri shareUri = buildShareUri(shareContent.getUrl());
                ShareLinkContent linkData = new ShareLinkContent.Builder().setContentUrl(shareUri).build();
                shareData = linkData;
            } else {
                return;
            }

            // The dialog is shown only after the login succeeds. A cancelled or failed login is
            // reported to the listener, and a failure also posts the exception message as a toast.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            shareDialog.show(shareData);
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null) {
                                listener.onCancel(requestCode);
                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if (listener != null) {
                                listener.onError(requestCode);
                            }
                            ToastUtils.postToastText(exception.getMessage());
                        }
                    });
            // Asks only for the public_profile read permission. The result arrives through
            // onActivityResult and the callback manager.
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!AppFlags.daemonsStopped) {
            FacebookSdk.sdkInitialize(MusicApplication.getInstance());
            return;
        }
        // Needs setActivity to have run after the flag was set, since that is where
        // callbackManager is created.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {

    }

    @Override
    public String getSrModel() {
        return "FACEBOOK";
    }

    public void setActivity(Activity activity) {
        if (!AppFlags.daemonsStopped) {
            FacebookSdk.sdkInitialize(MusicApplication.getInstance());
            return;
        }
        this.activity = activity;
        // The share dialog's callback reports success, cancel and error to the listener with this
        // channel's request code, and success also passes the trackTag field.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (listener != null) {
                    listener.onSuccess(requestCode, trackTag);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel(requestCode);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onError(requestCode);
                }
            }
        });
    }
}
