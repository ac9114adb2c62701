/*
 * Runs Google sign-in in steps: signIn stores the callback and key, checks Play Services without a
 * dialog and builds a client; getSignInIntent supplies the intent to launch, and onActivityResult
 * turns the returned data into a success carrying the ID token or an error. The available flag set
 * by signIn gates result handling, so results are ignored when Play Services were missing.
 */
package social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.galviza.obrerel.lite.R;

public class GoogleLogin {

    private GoogleSignInClient client;
    public boolean available;
    private LoginCallback listener;
    private String requestKey;

    /**
     * Returns false when Play Services are unusable, showing the resolution dialog only if
     * showDialog is set and the error is user-resolvable; any exception from the check counts as
     * available.
     */
    public boolean checkPlayServices(Activity context, boolean showDialog) {
        try {
            final int RESOLUTION_REQUEST = 11113;
            GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = mGoogleApiAvailability.isGooglePlayServicesAvailable(context);
            if (ConnectionResult.SUCCESS != resultCode) {
                if (mGoogleApiAvailability.isUserResolvableError(resultCode) && showDialog) {
                    mGoogleApiAvailability.getErrorDialog(context, resultCode, RESOLUTION_REQUEST).show();
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    public Intent getSignInIntent() {
        // Null until signIn has built a client, for example when Play Services were unavailable.
        return client != null ? client.getSignInIntent() : null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled; listener and requestKey come from the latest signIn
        // call.
        if (requestCode == 11112) {
            if (available) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task.isSuccessful()) {
                    try {
                        // Google Sign In was successful
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        // A null account reports nothing; otherwise the client is signed out right
                        // after the token is delivered.
                        if (account != null) {
                            listener.onSuccess(requestKey, account.getIdToken());
                            client.signOut();
                        }
                    } catch (Exception e) {
                        listener.onError(requestKey, null);
                    }
                } else {
                    // A failed task reports an error with no exception, the same as a thrown one.
                    listener.onError(requestKey, null);
                }
            }
        }
    }

    public void signIn(Activity context, View view, LoginCallback callback, String key) {
        listener = callback;
        requestKey = key;
        available = checkPlayServices(context, false);
        if (!available) {
            return;
        }
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(MusicApplication.getInstance().getString(R.string.default_web_client_id))
                .requestProfile()
                .requestId()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        client = GoogleSignIn.getClient(context, gso);


    }
}
