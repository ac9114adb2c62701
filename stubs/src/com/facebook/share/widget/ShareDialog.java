// Stand-in for Facebook sharing (served, but it needs an app id and Facebook's servers): nothing is posted and no
// network is used. A share with no logged-in account (see LoginManager) reports a cancel, incomplete content an
// error, else success with a local post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static int posts;
    private final Handler main = new Handler(Looper.getMainLooper());
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        // The post would be made over this screen; nothing is shown here.
    }

    /** Every kind of content can be shown. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        final FacebookCallback<Sharer.Result> cb = callback;
        main.post(() -> {
            if (cb == null) return;
            if (AccessToken.getCurrentAccessToken() == null) {
                cb.onCancel();
            } else if (content == null || !content.isComplete()) {
                cb.onError(new FacebookException("The content to share is incomplete"));
            } else {
                cb.onSuccess(new Sharer.Result(nextPostId()));
            }
        });
    }

    private static synchronized String nextPostId() {
        return "standin-post-" + (++posts);
    }
}
