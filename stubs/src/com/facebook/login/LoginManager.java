// Stand-in for Facebook Login (sign-in is not rebuilt): a login hands back a cancel, unless a test's own call
// (setAccountForTest) has put an account on the device; then it succeeds with that account's token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String accountForTest;
    private final Handler main = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests only: the access token of the account that later logins hand back (null: none, logins cancel). */
    public static synchronized void setAccountForTest(String accessToken) {
        accountForTest = accessToken;
    }

    private static synchronized String account() {
        return accountForTest;
    }

    /** The latest callback registered gets the outcome of the next login. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        main.post(() -> {
            String token = account();
            if (token == null) {
                if (cb != null) cb.onCancel();
                return;
            }
            AccessToken accessToken = new AccessToken(token);
            AccessToken.setCurrentAccessToken(accessToken);
            if (cb != null) cb.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
