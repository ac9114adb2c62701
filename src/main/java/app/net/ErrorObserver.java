/*
 * Adapts RxJava observers to the app's error model: subclasses get each item through onData and
 * each error as a ResultException through onFailure. Before that, onError acts on certain result
 * codes: 2000 logs out and opens the login flow, 2005 runs the session-expired path, and 2 gets
 * the network-unavailable text. The session-expired path updates the player notification, logs
 * out, and keeps to one login prompt at a time through the static loginDialog and lastShownTime
 * shared by every instance.
 */
package app.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import app.core.ActionCallback;
import app.manager.ActivityStack;
import app.playback.notification.PlayerNotificationManager;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Item;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ErrorObserver<T> implements Observer<T> {

    /**
     * The login prompt most recently created, cleared by its dismiss listener; lastShownTime holds
     * when a prompt task last ran, in epoch milliseconds.
     */
    private static Dialog loginDialog;
    private static long lastShownTime;

    /**
     * Acts only while a user is logged in.
     */
    public static void handleSessionExpired(String message) {
        if (UserManager.getInstance().isLoggedIn()) {
            if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
                Item item = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
                if (PalmMusicPlayer.getInstance().getProxyPlayer() != null) {
                    // The notification is refreshed with 1 when the proxy player is not playing
                    // and 0 when it is.
                    PlayerNotificationManager.showNotificationAsync(
                            item,
                            !PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying() ? 1 : 0,
                            null, true, true, null);

                }
            }
            UserManager.getInstance().logout(false, false);
            Activity activity = ActivityStack.getInstance().getTopActivity();
            // Throttle: the task is posted only if more than 700 ms passed since the last one ran;
            // with lastShownTime at 10,000, a call at 10,500 is skipped and one at 10,800
            // proceeds. The cast assumes the top activity is a BaseActivity and throws
            // ClassCastException otherwise.
            if (activity != null && !activity.isFinishing() && System.currentTimeMillis() - lastShownTime > 700) {
                BaseActivity baseActivity = (BaseActivity) activity;
                LoginDialogTask dialogTask = new LoginDialogTask(baseActivity, activity, message);
                activity.runOnUiThread(dialogTask);
            }
        }
    }

    static class LoginDialogTask implements Runnable {
        final BaseActivity baseActivity;
        final Activity activity;
        final String message;

        LoginDialogTask(BaseActivity baseActivity, Activity activity, String message) {
            this.baseActivity = baseActivity;
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            // Any other dialog the activity holds is dismissed, with failures ignored, so the
            // prompt does not stack on it; the login dialog itself is left open.
            if (baseActivity.dialog != null) {
                try {
                    if (baseActivity.dialog != loginDialog) {
                        baseActivity.dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                baseActivity.dialog = null;
            }
            lastShownTime = System.currentTimeMillis();
            if (activity != null && !activity.isFinishing()) {
                // When a prompt already exists, a retry runs after 3000 ms instead of creating a
                // second dialog.
                if (loginDialog != null) {
                    new Handler().postDelayed(new LoginDialogRetryTask(this), 3000);
                } else {
                    showLoginDialog(activity, message);
                }
            }
        }

        class LoginDialogRetryTask implements Runnable {
            final LoginDialogTask loginDialogTask;

            LoginDialogRetryTask(LoginDialogTask loginDialogTask) {
                this.loginDialogTask = loginDialogTask;
            }

            @Override
            public void run() {
                // The retry shows a new prompt only if the earlier one has closed or is not
                // showing.
                if (loginDialog != null && loginDialog.isShowing()) {
                    return;
                }
                showLoginDialog(loginDialogTask.activity, loginDialogTask.message);
            }
        }
    }

    /**
     * Used for code 2000: logs out and opens the login flow on the UI thread, without the 700 ms
     * throttle or the shared dialog field.
     */
    private static void openLoginScreen() {
        UserManager.getInstance().logout(false, false);
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginDialogHelper.showLoginDialog(activity);
                }
            });
        }
    }

    static void showLoginDialog(Activity activity, String message) {
        loginDialog = DialogHelper.showDialog(
                activity,
                message,
                activity.getString(R.string.log_in),
                activity.getString(R.string.ignore),
                new ActionCallback() {
                    @Override
                    public void onAction(Object arg) {
                        LoginDialogHelper.showLoginDialog(activity);
                    }
                },
                null,
                false);
        // Clearing the field on dismiss lets the next session expiry show a prompt at once instead
        // of scheduling a retry.
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginDialog = null;
            }
        });
    }

    protected abstract void onData(T data);

    protected abstract void onFailure(ResultException rex);

    @Override
    public void onNext(T data) {
        onData(data);
    }

    /**
     * The Disposable is not kept, so a subclass that needs to cancel must override this.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof ResultException) {
            ResultException rex = (ResultException) throwable;
            if (rex.getCode() == 2000) {
                openLoginScreen();
                // The description is cleared after the login flow has used it, so the subclass
                // receives the exception without that text; other codes pass through unchanged.
                rex.setDesc("");
            } else if (rex.getCode() == 2005) {
                handleSessionExpired(rex.getDesc());
                rex.setDesc("");
            } else if (rex.getCode() == 2) {
                rex.setDesc(MusicApplication.getAppContext().getString(R.string.network_unavailable));
            }
            onFailure(rex);
        } else if (MusicApplication.getInstance() != null) {
            // Other throwables are wrapped with code -3 and their message, but only when the
            // application instance exists; otherwise onFailure is not called.
            onFailure(new ResultException(-3, throwable.getMessage()));
        }
    }

    @Override
    public void onComplete() {
    }
}
