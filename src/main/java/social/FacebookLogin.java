/*
 * Wraps Facebook login: login registers a result callback on a fresh CallbackManager, and
 * onActivityResult forwards activity results to that manager so the callback fires. Both methods
 * only initialize the Facebook SDK and return when AppFlags.daemonsStopped is false. The from tag
 * is passed back unchanged with every outcome.
 */
package social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrerel.common.base.MusicApplication;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.core.AppFlags;

public class FacebookLogin {


    private CallbackManager callbackManager;
    private long lastLoginTime = 0;

    private void notifySuccess(LoginResult result, String from, LoginCallback callback) {
        // Hands back only the access token string, not the whole LoginResult.
        callback.onSuccess(from, result.getAccessToken().getToken());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!AppFlags.daemonsStopped) {
            FacebookSdk.sdkInitialize(MusicApplication.getInstance());
            return;
        }
        // Results arriving before any login call has created the manager are dropped.
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }


    public void login(Activity context, View view, LoginCallback callback, final String from) {
        if (!AppFlags.daemonsStopped) {
            FacebookSdk.sdkInitialize(MusicApplication.getInstance());
            return;
        }
        // Each login call replaces the manager, so only the latest registered callback gets
        // results; login itself does not open the Facebook dialog.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                notifySuccess(result, from, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel(from);
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(from, error);

            }
        });

    }


}
