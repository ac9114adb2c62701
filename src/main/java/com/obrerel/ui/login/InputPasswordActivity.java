/*
 * Password step of the sign-in flow, for either a phone or an email account. Shared state such as
 * mode, account, phoneNumber, emailAddress, countryInfo, evtData and disposables comes from
 * SignupOrLoginBaseActivity, and mode 1 is handled as email throughout. Login checks that the
 * password is 6 to 16 characters long, sends it, records the result through onLoginResult, and
 * then returns RESULT_OK and broadcasts the success. The forgot-password tap requests a code and
 * opens VerifyCodeActivity with request 101. When that activity returns RESULT_OK, this one passes
 * the result up and closes.
 */
package com.obrerel.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.model.net.LocalLoginParams;
import com.obrerel.model.net.SignupLoginBean;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ThemeStyler;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.login.LoginBroadcaster;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

public class InputPasswordActivity extends SignupOrLoginBaseActivity implements View.OnClickListener {
    EditText passwordInput;
    ImageView hintIcon;
    /**
     * Runs on the main looper, so message 0 can touch views: it focuses the password field and
     * shows the keyboard. The message is posted 500 ms after onCreate, and only when no saved user
     * exists.
     */
    private Handler focusHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    passwordInput.setFocusable(true);
                    passwordInput.requestFocus();
                    inputMethodManager.showSoftInput(passwordInput, 0);
                    break;
            }

        }
    };

    private void requestFocusDelayed() {
        UserManager userCache = UserManager.getInstance();
        if (userCache.getSavedUser() == null) {
            focusHandler.sendEmptyMessageDelayed(0, 500L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_input_password);

        View rlInfoInput = findViewById(R.id.rlInfoInput);
        TextView tvPhonePasswordLabel = (TextView) findViewById(R.id.tvPhonePasswordLabel);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        hintIcon = (ImageView) findViewById(R.id.ivHint);

        ThemeStyler.setRoundedBackground(this, rlInfoInput);

        ThemeStyler.setTextTint(this, tvPhonePasswordLabel);
        ThemeStyler.setHintColor(this, passwordInput);
        ThemeStyler.setTextTint(this, passwordInput);

        setTitle(R.string.log_in);
        findViewById(R.id.tvForgotPw).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        hintIcon.setOnClickListener(this);

        // The account is formatted into the resource text, and the first "(" through the first ")"
        // is colored. The end index is color1End + 1, so the closing parenthesis is included.
        // Example: for "Enter password (abc)", the span covers "(abc)". If either parenthesis is
        // missing, no span is set.
        String pattern = String.format(getResources().getString(R.string.input_password), account);
        int color1Start = pattern.indexOf("(");
        int color1End = pattern.indexOf(")");
        SpannableString sp = new SpannableString(pattern);
        if (color1Start > -1 && color1End > -1) {
            sp.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.color_00A0BF)), color1Start, color1End + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvPhonePasswordLabel.setText(sp);
        passwordInput.setKeyListener(keyListener);
        requestFocusDelayed();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 1 selects the email event names; every other mode uses the phone names.
        if (this.mode == 1) {
            trackVisit("SIGNLOG_MAILLOG_INPUTPASSWORD_VISIT", evtData);
        } else {
            trackVisit("SIGNLOG_PHONELOG_INPUTPASSWORD_VISIT", evtData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when sendResetCode starts VerifyCodeActivity; a successful
        // verification finishes this screen with the same result.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With an empty field the keyboard is hidden and the screen closes directly; otherwise the
        // base class's back handling runs.
        if (passwordInput.getText().length() == 0) {
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHint:
                // The tag serves as the visibility flag: null means the password is masked, and 1
                // means it is shown. Each tap flips the tag, the icon and the transformation
                // together.
                if (v.getTag() == null) {
                    hintIcon.setTag(1);
                    hintIcon.setImageResource(R.drawable.btn_password_bg);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    hintIcon.setTag(null);
                    hintIcon.setImageResource(R.drawable.btn_password_hide);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation is
                // swapped.
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.tvForgotPw:
                sendResetCode();
                break;
            case R.id.tvLogin:
                if (this.mode == 1) {
                    trackClick("SIGNLOG_MAILLOG_INPUTPASSWORD_BUT_FINISH_CLICK", evtData);
                } else {
                    trackClick("SIGNLOG_PHONELOG_INPUTPASSWORD_BUT_FINISH_CLICK", evtData);
                }

                // Empty input gets its own prompt. Lengths outside 6..16, for example 5 or 17, get
                // the generic wrong-account-or-password toast, and no request is sent.
                if (passwordInput.getText().length() <= 0) {
                    ToastUtils.postToastText(getString(R.string.prompt_input_password));
                    return;
                }
                if (passwordInput.getText().length() < 6 || passwordInput.getText().length() > 16) {
                    ToastUtils.postToastText(getString(R.string.incorrect_account_or_password));
                    break;
                }
                loginWithPassword();
                break;
        }
    }

    public void sendResetCode() {
        // Loading stays on until a callback clears it; callbacks that arrive while the activity is
        // finishing leave it untouched.
        setLoading(true);
        if (this.mode == 1) {
            trackClick("SIGNLOG_MAILLOG_INPUTPASSWORD_BUT_FORGET_CLICK", evtData);
        } else {
            trackClick("SIGNLOG_PHONELOG_INPUTPASSWORD_BUT_FORGET_CLICK", evtData);
        }
        // Only the requestCode branch uses codeType.
        int codeType = 2;

        // Modes 1 and 3 use the dedicated reset request, other modes request a code (手机号重置密码)
        (mode == 1 || mode == 3 ? this.requestResetCode() : this.requestCode(codeType, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<SignupLoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is added to the base class's disposables, so it is
                        // tracked together with the activity's other requests.
                        disposables.add(d);
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        setLoading(false);
                        ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(SignupLoginBean d) {
                        if (isFinishing()) {
                            return;
                        }
                        setLoading(false);
                        // Only code 0 moves on to verification; any other code just clears the
                        // loading state and shows no message.
                        if (d.getCode() == 0) {
                            // The local login params are forwarded to VerifyCodeActivity only when
                            // this activity received them.
                            LocalLoginParams loginParams = (LocalLoginParams) getIntent().getParcelableExtra("LOCAL_LOGIN_PARAMS");
                            Intent intent = new Intent(InputPasswordActivity.this, VerifyCodeActivity.class);
                            intent.putExtra("country_info", countryInfo);
                            intent.putExtra("phone_number", phoneNumber);
                            intent.putExtra("email_address", emailAddress);
                            intent.putExtra("current_mode", mode);
                            intent.putExtra("verifycode_type", d.getVerifyCodeType());
                            if (d.getDynamicConfig() != null) {
                                intent.putExtra("verification_desc", d.getDynamicConfig().getButtonText());
                            }
                            if (loginParams != null) {
                                intent.putExtra("LOCAL_LOGIN_PARAMS", loginParams);
                            }
                            startActivityForResult(intent, 101);
                        }
                    }
                });
    }

    private void loginWithPassword() {

        setLoading(true);
        inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        // doOnNext sits before observeOn, so onLoginResult runs before the result is handed to the
        // main thread and before onData.
        requestPasswordLogin(passwordInput.getText().toString(), "F").doOnNext(new Consumer<TudcAuthBean>() {
            @Override
            public void accept(TudcAuthBean t) throws Exception {
                // Defaults to the phone account; mode 1 switches to the email address. The country
                // pcc is sent, or an empty string when countryInfo is null.
                String account = phoneNumber;
                String type = "byPhone";
                if (mode == 1) {
                    account = emailAddress;
                    type = "byEmail";
                }
                onLoginResult(t, type, account, countryInfo != null ? countryInfo.pcc : "", false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<TudcAuthBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                        // Both isFinishing and isDestroyed are checked, so a late response never
                        // touches the views of a closed screen.
                        if (!isFinishing() && !isDestroyed()) {
                            setLoading(false);
                            ToastUtils.postToastText(e.getDesc());
                        }
                    }

                    @Override
                    protected void onData(TudcAuthBean data) {
                        if (!isFinishing() && !isDestroyed()) {
                            setLoading(false);
                            // RESULT_OK tells the caller that the login succeeded. The broadcast
                            // carries the received login params, which may be null.
                            setResult(RESULT_OK);
                            LoginBroadcaster.postLoginSuccess((LocalLoginParams) getIntent().getParcelableExtra("LOCAL_LOGIN_PARAMS"));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void setInputsEnabled(boolean enabled) {
        passwordInput.setEnabled(enabled);
        hintIcon.setEnabled(enabled);
        findViewById(R.id.tvForgotPw).setEnabled(enabled);
        findViewById(R.id.tvLogin).setEnabled(enabled);
    }
}
