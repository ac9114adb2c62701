/*
 * Lets the user set a new password after a forgotten-password flow, then signs them in with it.
 * onCreate reads the "token" extra, builds and styles the views, attaches the shared key listener,
 * and schedules focus on the password field when no user is cached. Tapping the finish button
 * validates both fields and calls submitNewPassword, which sends the token and the encoded
 * password to the reset endpoint. On success, completeResetPassword logs in with the new password,
 * reports the auth result, broadcasts login success and finishes with RESULT_OK. Any failure
 * clears the loading state and shows the server's description as a toast.
 */
package com.obrerel.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrerel.model.net.LocalLoginParams;
import com.obrerel.model.net.SignupLoginBean;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ThemeStyler;
import com.galviza.obrerel.lite.R;

import app.net.ErrorObserver;
import app.net.ApiClient;

import io.reactivex.functions.Consumer;

import app.login.LoginBroadcaster;

import app.rx.android.MainThreadScheduler;

import app.rx.Schedulers;

import com.obrerel.lib.util.ContentCodec;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Builds on SignupOrLoginBaseActivity, which provides the account fields (accountType,
 * phoneNumber, email, countryInfo, displayAccount), inputMethodManager, keyListener, rootView,
 * disposables and the loading and tracking helpers used here.
 */
public class ResetPasswordActivity extends SignupOrLoginBaseActivity implements View.OnClickListener {
    public static final int INT_ZERO = 0;
    EditText passwordEdit;
    EditText resetPasswordEdit;

    /**
     * Reset token from the launching intent. It is null if the extra is missing, and it is
     * forwarded unchanged to the reset endpoint.
     */
    String token;
    View pwdTipView;
    View repwdTipView;
    TextView pwdTipText;
    TextView repwdTipText;

    /**
     * Adds live hints only; whether the request is sent is decided separately in onClick.
     */
    private void addTextWatchers() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String message = "onTextChanged: " + start + "--" + before + "--" + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String message = "afterTextChanged: " + s.length();
                // A length of 0 to 5 shows the too-short tip, 17 or more shows the too-long tip,
                // and 6 to 16 hides it. These bounds match the check in onClick.
                if (s.length() < 6) {
                    pwdTipView.setVisibility(View.VISIBLE);
                    pwdTipText.setText(R.string.pwd_too_short);
                } else if (s.length() > 16) {
                    pwdTipView.setVisibility(View.VISIBLE);
                    pwdTipText.setText(R.string.pwd_too_long);
                } else {
                    pwdTipView.setVisibility(View.INVISIBLE);
                }
            }
        });
        resetPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Compares only the confirm text up to the end of this edit, so the tip changes while
            // the user is still typing.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String message = "onTextChanged: " + start + "--" + before + "--" + s.subSequence(start, start + count);
                // The edit reaches past the password's length, so the two can no longer match. For
                // example, with password "abc", typing a fourth confirm character gives start +
                // count = 4 > 3.
                if (passwordEdit.length() < start + count) {
                    repwdTipView.setVisibility(View.VISIBLE);
                    repwdTipText.setText(R.string.pwd_do_not_match);
                } else {
                    // 修改时
                    CharSequence cs1 = s.subSequence(0, start + count);
                    // Prefix comparison: with password "abc123" and confirm "ab", both prefixes
                    // are "ab" and the tip hides; with confirm "abd", "abd" differs from "abc" and
                    // it shows.
                    CharSequence cs2 = passwordEdit.getText().subSequence(0, start + count);
                    if (TextUtils.equals(cs1.toString(), cs2)) {
                        repwdTipView.setVisibility(View.INVISIBLE);
                    } else {
                        repwdTipView.setVisibility(View.VISIBLE);
                        repwdTipText.setText(R.string.pwd_do_not_match);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

     /**
      * Both fields share the inherited keyListener, so they accept the same keys.
      */
     private void setKeyListeners() {
        passwordEdit.setKeyListener(keyListener);
        resetPasswordEdit.setKeyListener(keyListener);
    }

    private void initViews() {
        TextView label = findViewById(R.id.tvPhonePasswordLabel);
        passwordEdit = findViewById(R.id.etPassword);
        resetPasswordEdit = findViewById(R.id.etResetPassword);
        pwdTipView = findViewById(R.id.v_pwd_tip);
        repwdTipView = findViewById(R.id.v_repwd_tip);
        pwdTipText = findViewById(R.id.tv_pwd_tip);
        repwdTipText = findViewById(R.id.tv_repwd_tip);
        pwdTipView.setVisibility(View.INVISIBLE);
        repwdTipView.setVisibility(View.INVISIBLE);

        ThemeStyler.setRoundedBackground(this, passwordEdit);
        ThemeStyler.setRoundedBackground(this, resetPasswordEdit);

        ThemeStyler.setTextTint(this, label);
        ThemeStyler.setTextTint(this, passwordEdit);
        ThemeStyler.setTextTint(this, resetPasswordEdit);

        ThemeStyler.setHintColor(this, passwordEdit);
        ThemeStyler.setHintColor(this, resetPasswordEdit);

        setTitle(R.string.reset_password);
        findViewById(R.id.tvLogin).setOnClickListener(this);

        String accountName = String.format(getResources().getString(R.string.reset_password_lable), displayAccount);
        int st = accountName.indexOf("(");
        int end = accountName.indexOf(")");
        SpannableString spannable = new SpannableString(accountName);

        // No highlight unless both parentheses are present.
        if (st > -1 && end > -1) {
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00A0BF)), st, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        label.setText(spannable);
        label.setPadding(0, AppUtils2.dpToPx(21.0F), 0, 0);

        // Called last, because the watchers use the tip views looked up above.
        addTextWatchers();
    }

    private void requestInitialFocus() {
        // Focus the password field only when no user is cached
        if (UserManager.getInstance().getSavedUser() == null) {
            // A 500 ms delayed message handled by focusHandler; what = 0 is the only value it acts
            // on.
            focusHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Second step, run only after the server has accepted the new password: logs in with that
     * password to obtain auth data.
     */
    private void completeResetPassword() {
        setLoading(true);
        inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        // Passes the literal "F" as the second argument to the inherited loginWithPassword.
        loginWithPassword(passwordEdit.getText().toString(), "F")
                .doOnNext(new Consumer<TudcAuthBean>() {
                    @Override
                    public void accept(TudcAuthBean authBean) throws Exception {
                        // accountType 1 selects the email identifier; any other value falls back
                        // to the phone number. With no countryInfo the pcc is sent as an empty
                        // string.
                        String restotype = "byPhone";
                        String resContent = phoneNumber;
                        if (accountType == 1) {
                            restotype = "byEmail";
                            resContent = email;
                        }
                        String pcc = countryInfo != null ? countryInfo.pcc : "";
                        // Runs in doOnNext, ahead of observeOn, so this call happens before the
                        // switch to the main thread and before onData.
                        onAuthSuccess(authBean,restotype,resContent, pcc,false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<TudcAuthBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Skips UI updates once the activity is finishing or destroyed.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        setLoading(false);
                        ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(TudcAuthBean authBean) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        setLoading(false);
                        setResult(Activity.RESULT_OK);
                        // The LOCAL_LOGIN_PARAMS extra from the launching intent is passed on to
                        // the broadcast; it may be null if the caller did not supply it.
                        LocalLoginParams params = getIntent().getParcelableExtra("LOCAL_LOGIN_PARAMS");
                        LoginBroadcaster.postLoginSuccess(params);
                        finish();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription in the inherited disposables collection so it
                        // can be disposed with the activity.
                        disposables.add(d);
                    }
                });
    }

    /**
     * Enables or disables both fields and the finish button together.
     */
    @Override
    public void setInputsEnabled(boolean enable) {
        passwordEdit.setEnabled(enable);
        resetPasswordEdit.setEnabled(enable);
        findViewById(R.id.tvLogin).setEnabled(enable);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        // With both fields empty, hides the keyboard and closes at once with RESULT_CANCELED;
        // otherwise the base class handles back.
        if (passwordEdit.getText().length() == 0 && resetPasswordEdit.getText().length() == 0) {
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvLogin) {
            if(accountType == 1) {
                trackClick("SIGNLOG_MAILFORGET_RESETPASSWORD_BUT_FINISH_CLICK",signLogSource);
            }else {
                trackClick("SIGNLOG_PHONEFORGET_RESETPASSWORD_BUT_FINISH_CLICK",signLogSource);
            }
            // Checks run in order and stop at the first failure: length 6 to 16, then a non-empty
            // confirm field, then an exact match. For example, "abc" fails only the length check.
            if (passwordEdit.getText().length() < 6 || passwordEdit.getText().length() > 16) {
                ToastUtils.showToastResId(R.string.prompt_input_password_length);
                showInputError(passwordEdit);
            } else if (resetPasswordEdit.getText().length() == 0) {
                ToastUtils.showToastResId(R.string.please_re_enter_your_password);
                showInputError(resetPasswordEdit);
            } else if (TextUtils.equals(passwordEdit.getText().toString(), resetPasswordEdit.getText().toString()) == false) {
                ToastUtils.showToastResId(R.string.prompt_input_same_password);
                showInputError(passwordEdit);
                showInputError(resetPasswordEdit);
            } else {
                // Only reached when all three checks pass.
                submitNewPassword(passwordEdit.getText().toString(), token);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        // The token must be read before any submission, because onClick passes it to
        // submitNewPassword.
        token = getIntent().getStringExtra("token");
        initViews();
        setKeyListeners();
        requestInitialFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(accountType == 1) {
            trackPageVisit("SIGNLOG_MAILFORGET_RESETPASSWORD_VISIT",signLogSource);
        }else {
            trackPageVisit("SIGNLOG_PHONEFORGET_RESETPASSWORD_VISIT",signLogSource);
        }
    }

    /**
     * Bound to the main looper, so the focus and keyboard calls run on the UI thread even though
     * the message is delayed.
     */
    private Handler focusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                passwordEdit.setFocusable(true);
                passwordEdit.requestFocus();
                inputMethodManager.showSoftInput(passwordEdit, 0);
            }
        }
    };

    /**
     * First step of the reset: sends the token and password to the server, then chains into
     * completeResetPassword on success.
     */
    public void submitNewPassword(String password, String token) {
        setLoading(true);
        inputMethodManager.hideSoftInputFromWindow(resetPasswordEdit.getWindowToken(), 0);

        // The reset endpoint receives the output of ContentCodec.encode. completeResetPassword
        // reads the plain text again from the field.
        password = ContentCodec.encode(password);

        Observable<SignupLoginBean> observable = ApiClient.getMainApi().resetPassword(token, password);
        observable.subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<SignupLoginBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Unlike completeResetPassword, this checks only isFinishing.
                        if (isFinishing()) {
                            return;
                        }
                        setLoading(false);
                        ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(SignupLoginBean bean) {
                        if (isFinishing()) {
                            return;
                        }
                        // The loading state stays on here; completeResetPassword sets it again and
                        // clears it when the login finishes.
                        completeResetPassword();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

}
