// Stand-in for Google Sign-In (play-services-auth; sign-in is not rebuilt): every sign-in hands back
// a cancel (status 12501) unless a test's own call set an account with setAccountForTest.
// GoogleSignInAccount and GoogleSignInOptions are the served play-services-base classes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    /** For tests only: the next sign-in result hands back this account (null: cancel again). */
    public static synchronized void setAccountForTest(GoogleSignInAccount account) {
        testAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (testAccount != null) return Tasks.forResult(testAccount);
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
