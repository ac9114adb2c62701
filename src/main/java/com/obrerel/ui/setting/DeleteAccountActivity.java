/*
 * Lets a logged-in user delete their account after confirming in a full-screen dialog. The screen
 * shows the user's avatar, name and id, plus a description whose trailing profile-page text opens
 * the profile editor. A debounced tap on delete opens the dialog. For byFK and byGO accounts, the
 * dialog's delete button is handed to the Facebook or Google login helper; for types other than
 * those and byTW, it starts DeleteAccountConfirmPwdActivity with request 1001. A successful social
 * login calls deleteAccount, which sends the stored credentials to the API and on success logs out
 * and finishes with RESULT_OK; a RESULT_OK from the password screen is passed back the same way in
 * onActivityResult.
 */
package com.obrerel.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.User;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.profile.activity.MyProfileEditActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import skin.SkinManager;
import social.FacebookLogin;
import social.GoogleLogin;
import social.LoginCallback;

public class DeleteAccountActivity extends TransBaseActivity implements View.OnClickListener {

    /**
     * Kept as fields so onActivityResult can forward results to whichever helper was created; each
     * stays null until its delete flow starts.
     */
    private FacebookLogin facebookLogin;
    private GoogleLogin googleLogin;
    /**
     * Holds the most recently shown confirmation dialog so onActivityResult can dismiss it.
     */
    Dialog confirmDialog;
    /**
     * Time of the last accepted click, used for the 500 ms debounce in onClick.
     */
    long lastClickTime = 0;

    private void startFacebookDelete(Activity activity, View button) {
        facebookLogin = new FacebookLogin();
        // The helper receives the dialog's delete button and a source tag. The token it returns is
        // not used, because deleteAccount reads the stored credentials from UserManager instead.
        facebookLogin.login(activity, button, new LoginCallback() {
            @Override
            public void onError(String action, Exception e) {
                // Errors that come without an exception produce no toast.
                if (e != null) {
                    ToastUtils.postToastText(e.getMessage());
                }
            }

            @Override
            public void onSuccess(String token, String action) {
                deleteAccount();
            }

            @Override
            public void onCancel(String action) {
                ToastUtils.showToastResId(R.string.toast_login_via_facebook_cancel);
            }
        }, "Android_facebook");

    }

    private void startGoogleDelete(Activity activity, View button) {
        googleLogin = new GoogleLogin();
        // Same flow as startFacebookDelete, using the Google helper and its own source tag.
        googleLogin.signIn(activity, button, new LoginCallback() {
            @Override
            public void onError(String action, Exception e) {
                if (e != null) {
                    ToastUtils.postToastText(e.getMessage());
                }
            }

            @Override
            public void onSuccess(String token, String action) {
                deleteAccount();
            }

            @Override
            public void onCancel(String action) {
                // Unlike the Facebook flow, cancellation here posts literal text rather than a
                // string resource.
                ToastUtils.postToastText("cancel");
            }
        }, "Android_google");
    }

    private void deleteAccount() {
        User currentUser = UserManager.getInstance().getUserCopy();
        // Credentials come from the stored session rather than from the fresh login: the OAuth
        // token or password, its account type, and the phone country code and number. The last
        // argument is sent empty.
        String oauthTokenOrPassword = UserManager.getInstance().getAuthAccount();
        String authAccountType = UserManager.getInstance().getAuthAccountType();
        String phoneCountryCode = UserManager.getInstance().getPhoneCountryCode();
        String phoneNumber = currentUser.getPhone();
        ApiClient.getMainApi()
                .deleteAccount(oauthTokenOrPassword, authAccountType, phoneCountryCode, phoneNumber, "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // On failure the server's description is shown and the activity stays
                        // open.
                        ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(CommonCode o) {
                        ToastUtils.showToastResId(R.string.deleted);
                        // The logout runs before the result is set and the activity finishes, so
                        // the caller receives RESULT_OK only after logout has been called.
                        UserManager.getInstance().logout(true, false);
                        DeleteAccountActivity.this.setResult(Activity.RESULT_OK);
                        DeleteAccountActivity.this.finish();
                    }
                });
    }

    private void showConfirmDialog() {
        // A new dialog is built on each call and replaces the previous one in confirmDialog.
        confirmDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        confirmDialog.setContentView(R.layout.delete_account_confirm_dialog);
        LoginDialogHelper.setupDialogWindow(confirmDialog, this, R.color.black);
        View rl_content = confirmDialog.findViewById(R.id.rl_content);
        SkinManager.getInstance().applyDialogBackground(rl_content);
        confirmDialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        confirmDialog.show();

        // The account type decides how the dialog's delete button confirms identity: byFK and byGO
        // go through the social helpers, and any other type except byTW opens the password screen.
        String type = UserManager.getInstance().getAuthAccountType();
        if (TextUtils.equals("byFK", type)) {
            startFacebookDelete(this, rl_content.findViewById(R.id.tv_delete));
        } else if (TextUtils.equals("byGO", type)) {
            startGoogleDelete(this, rl_content.findViewById(R.id.tv_delete));
        } else if (TextUtils.equals("byTW", type)) {
        } else {
            rl_content.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the password screen starts; that screen's
                    // RESULT_OK is handled in onActivityResult under request 1001.
                    confirmDialog.dismiss();
                    Intent intent = new Intent(DeleteAccountActivity.this, DeleteAccountConfirmPwdActivity.class);
                    startActivityForResult(intent, 1001);
                }
            });
        }
        // Close and cancel only dismiss the dialog; no request is sent.
        rl_content.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        rl_content.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A successful password confirmation ends this screen with the same RESULT_OK and
            // skips the social helpers.
            if (resultCode == RESULT_OK
                    && requestCode == 1001) {
                setResult(resultCode);
                finish();
                return;
            }
            // Other results go to each helper that exists, and then the dialog is dismissed
            // whatever the outcome. Any exception from these steps is caught and ignored.
            if (facebookLogin != null) {
                facebookLogin.onActivityResult(requestCode, resultCode, data);
            }
            if (googleLogin != null) {
                googleLogin.onActivityResult(requestCode, resultCode, data);
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks within 500 ms of the last accepted one are dropped, and rejected clicks do not
        // reset the timer. Example: taps at 0, 300 and 600 ms accept the first and the third.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (view.getId() == R.id.tv_delete) {
            // Without a login only a toast is shown, because the dialog's flows rely on the stored
            // account type and credentials.
            if (!UserManager.getInstance().isLoggedIn()) {
                ToastUtils.showToastResId(R.string.activity_no_login);
            } else {
                showConfirmDialog();
            }
        } else if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_account);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        ImageView ivUserCover = findViewById(R.id.iv_user_cover);
        TextView tvAccountName = findViewById(R.id.tv_account_name);
        TextView tvBoomId = findViewById(R.id.tv_boom_id);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDesc = findViewById(R.id.tv_del_account_desc);
        tvTitle.setText(R.string.delete_account);
        User currentUser = UserManager.getInstance().getUserCopy();
        // A null user leaves these views with their layout defaults.
        if (currentUser != null) {
            // Requests the 80x80 avatar variant, resolves it to a full media URL through
            // ItemCache, and passes the default user icon along as the fallback drawable.
            String coverUrl = currentUser.getAvatar("_80_80.");
            String picUrl = ItemCache.getInstance().buildMediaUrl(coverUrl);
            ImageLoader.loadImageWithDrawable(ivUserCover, picUrl, getResources().getDrawable(R.drawable.icon_user_default));
            tvAccountName.setText(currentUser.getUserName());
            tvBoomId.setText(getResources().getString(R.string.boom_id) + ": " + currentUser.getUid());
        }

        // Hosts the play control bar fragment in its container under the tag
        // "PlayCtrlBarFragment", replacing any fragment already there.
        PlayBarFragment playBarFragment = PlayBarFragment.newInstance(true);
        androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container_play_ctrl_bar, playBarFragment, "PlayCtrlBarFragment")
                .commit();

        // The same lowercased string is both appended to the text and searched for below, so the
        // two always match.
        String profilePage = getResources().getString(R.string.profile_page).toLowerCase();
        SpannableString ss = new SpannableString(getResources().getString(R.string.will_delete_account_desc) + " " + profilePage + ".");
        String spanText = ss.toString();
        // profilePage is appended to the text, so lastIndexOf always finds it. The last
        // occurrence is the appended copy, even if the description contains the same text.
        int start = spanText.lastIndexOf(profilePage);
        if (start > -1) {
            ClickableSpan click = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(DeleteAccountActivity.this, MyProfileEditActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn in the skin's imgColor2 with no underline.
                    ds.setColor(SkinAttribute.imgColor2);
                    ds.setUnderlineText(false);
                }
            };
            // The span ends one character before the end, which leaves the final period unlinked.
            // Example: a 20-character description and a 12-character profilePage give a
            // 34-character text, so start is 21 and end is 33, covering exactly the profile-page
            // text.
            ss.setSpan(click, start, spanText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvDesc.setText(ss);
        // LinkMovementMethod is needed for taps on the ClickableSpan to reach its onClick.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
