/*
 * Final step of sign-up: the user chooses a password, and the account is created and logged in. It
 * reuses the reset_password layout with its own title, button text and label. onCreate reads the
 * "token" extra, builds the views, attaches the key listener and text watchers, and may schedule
 * focus on the password field. Tapping the button validates both fields and calls submitSignup,
 * which posts the token, password and event data to the email or phone sign-up endpoint. On
 * success it parses the auth data, reports it, broadcasts login success and opens
 * CompleteProfileActivity, passing along whether an invite code was entered.
 */
package com.obrerel.ui.login;

import android.app.Activity;
import android.content.Intent;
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

import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.model.net.LocalLoginParams;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.setting.CompleteProfileActivity;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.ThemeStyler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;

import app.net.ErrorObserver;
import app.net.ApiClient;

import java.io.Serializable;

import io.reactivex.functions.Consumer;

import app.login.LoginBroadcaster;

import app.rx.android.MainThreadScheduler;

import app.rx.Schedulers;

/**
 * Relies on state inherited from SignupOrLoginBaseActivity, including accountType, the contact
 * fields, inputMethodManager, keyListener and the tracking helpers.
 */
public class SignupSetPasswordActivity extends SignupOrLoginBaseActivity implements View.OnClickListener {
    public static final int INT_ZERO = 0;
    EditText passwordEdit;
    EditText resetPasswordEdit;
    /**
     * Kept as a field because setInputsEnabled toggles it together with the two inputs.
     */
    TextView loginButton;

    /**
     * Sign-up token from the launching intent, forwarded unchanged to whichever sign-up endpoint
     * is chosen.
     */
    String token;
    View pwdTipView;
    View repwdTipView;
    TextView pwdTipText;
    TextView repwdTipText;

    private void setKeyListeners() {
        passwordEdit.setKeyListener(keyListener);
        resetPasswordEdit.setKeyListener(keyListener);
    }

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
                // A length of 0 to 5 shows the too-short tip, over 16 the too-long tip, and 6 to
                // 16 hides it, mirroring onClick's length rule.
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

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String message = "onTextChanged: " + start + "--" + before + "--" + s.subSequence(start, start + count);
                // If the confirm edit ends beyond the password's length, the two cannot match. For
                // example, with password "abc", a confirm length of 4 shows the mismatch tip.
                if (passwordEdit.length() < start + count) {
                    repwdTipView.setVisibility(View.VISIBLE);
                    repwdTipText.setText(R.string.pwd_do_not_match);
                } else {
                    // 修改时
                    CharSequence cs1 = s.subSequence(0, start + count);
                    // Compares prefixes up to the end of the edit: "ab" against "abc123" hides the
                    // tip, while "abd" shows it.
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
     * Builds the USER_SIGNUP event data and picks the endpoint: accountType 3 uses email sign-up,
     * and every other value uses phone sign-up.
     */
    private Observable<JsonObject> requestSignup() {
        Serializable serializable = getIntent().getSerializableExtra("keyword");
        EvtData data = new EvtData();
        data.setEvtID("USER_SIGNUP");
        data.setSignLogSource(signLogSource);
        // The keyword is attached only if the "keyword" extra is a non-empty String; a missing,
        // empty or non-String extra leaves it unset.
        if (serializable instanceof String) {
            String keywordStr = (String) serializable;
            if (keywordStr.length() > 0) {
                data.setKeyword(keywordStr);
            }
        }
        // The password is sent as typed, read straight from the field.
        String pwd = passwordEdit.getText().toString();
        if (accountType == 3) {
            return ApiClient.getMainApi().signupByEmail(token, pwd, data.toJson());
        }
        return ApiClient.getMainApi().signupByPhone(token, pwd, data.toJson());
    }

    /**
     * Hands off to profile completion with reg_type 0, the invite flag and the sign-log source,
     * then closes this screen with RESULT_OK.
     */
    private void openCompleteProfile(boolean isInviterRegister) {
        Intent intent = new Intent();
        intent.setClass(SignupSetPasswordActivity.this, CompleteProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("reg_type", 0);
        bundle.putBoolean("isInviterRegister", isInviterRegister);
        bundle.putString("signLogSource",signLogSource);
        intent.putExtras(bundle);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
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

        setTitle(R.string.novice_task_1);
        loginButton = findViewById(R.id.tvLogin);
        loginButton.setText(R.string.signup_login);
        loginButton.setOnClickListener(this);

        // Highlights the span from "(" through ")" inclusive, as end + 1 is the exclusive end, and
        // only when both are found. In "Create (x)", st = 7 and end = 9, so the span is 7 to 10.
        String accountName = String.format(getResources().getString(R.string.create_password_lable), displayAccount);
        int st = accountName.indexOf("(");
        int end = accountName.indexOf(")");
        SpannableString spannable = new SpannableString(accountName);

        if (st > -1 && end > -1) {
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00A0BF)), st, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        label.setText(spannable);

    }

    /**
     * Runs the sign-up request and does the post-sign-up work on success.
     */
    private void submitSignup() {
        setLoading(true);
        inputMethodManager.hideSoftInputFromWindow(resetPasswordEdit.getWindowToken(), 0);
        requestSignup()
                .doOnNext(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        // The endpoint returns a raw JsonObject, so the auth data is parsed here
                        // into TudcAuthBean before it is reported.
                        Gson gson = new Gson();
                        TudcAuthBean authBean = gson.fromJson(jsonObject, new TypeToken<TudcAuthBean>() {
                        }.getType());
                        String restotype = "byPhone";
                        String resContent = phoneNumber;
                        // accountType 3 reports the email and "byEmail"; any other value reports
                        // the phone number and "byPhone". A null countryInfo gives an empty pcc.
                        if (accountType == 3) {
                            restotype = "byEmail";
                            resContent = email;
                        }
                        String pcc = countryInfo != null ? countryInfo.pcc : "";
                        // The last argument is true here, whereas the password-reset flow passes
                        // false. Because this runs in doOnNext before observeOn, it happens before
                        // onData on the main thread.
                        onAuthSuccess(authBean,restotype,resContent, pcc,true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        setLoading(false);
                        ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(JsonObject bean) {
                        if (isFinishing()) {
                            return;
                        }
                        setLoading(false);
                        boolean isInviterRegister = false;
                        // Defaults to false when the response has no "enterInviteCode" member;
                        // otherwise uses its boolean value.
                        if (bean.has("enterInviteCode")) {
                            isInviterRegister = bean.get("enterInviteCode").getAsBoolean();
                        }
                        LocalLoginParams params = getIntent().getParcelableExtra("LOCAL_LOGIN_PARAMS");
                        // Login success is broadcast before the profile screen opens and this
                        // activity finishes.
                        LoginBroadcaster.postLoginSuccess(params);
                        openCompleteProfile(isInviterRegister);
                    }
                });
    }

    private void requestInitialFocus() {
        // Focus the password field only when no user is cached
        if (UserManager.getInstance().getSavedUser() == null) {
            // Waits 500 ms, then focusHandler focuses the password field and opens the keyboard;
            // this happens only when no saved user exists.
            focusHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Toggles both inputs and the button together.
     */
    @Override
    public void setInputsEnabled(boolean enable) {
        passwordEdit.setEnabled(enable);
        resetPasswordEdit.setEnabled(enable);
        loginButton.setEnabled(enable);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        // With both fields empty, closes straight away after hiding the keyboard; otherwise the
        // base class handles back. RESULT_CANCELED is set in either case.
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
            // Records the click before validating, so failed attempts are counted too.
            if(accountType == 3) {
                trackClick("SIGNLOG_MAILSIGN_SETPASSWORD_BUT_FINISH_CLICK",signLogSource);
            }else {
                trackClick("SIGNLOG_PHONESIGN_SETPASSWORD_BUT_FINISH_CLICK",signLogSource);
            }
            // The first failing check wins, in this order: length 6 to 16, a non-empty confirm
            // field, then an exact match.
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
                submitSignup();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        // Read before initViews, so the token is available by the time the user can submit.
        token = getIntent().getStringExtra("token");
        initViews();
        setKeyListeners();
        // Attached after initViews, since the watchers use the tip views found there.
        addTextWatchers();
        requestInitialFocus();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(accountType == 3) {
            trackPageVisit("SIGNLOG_MAILSIGN_SETPASSWORD_VISIT",signLogSource);
        }else {
            trackPageVisit("SIGNLOG_PHONESIGN_SETPASSWORD_VISIT",signLogSource);
        }
    }

    /**
     * Uses the main looper, so the focus and keyboard calls run on the UI thread after the delay;
     * only what = 0 is handled.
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
}
