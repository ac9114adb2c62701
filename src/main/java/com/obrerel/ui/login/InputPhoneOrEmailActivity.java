package com.obrerel.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.model.CountryInfo;
import com.obrerel.model.net.LocalLoginParams;
import com.obrerel.model.net.SignupLoginBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.setting.CountrySelectActivity;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.disposables.Disposable;

/**
 * First step of the phone ("currentMode" 0) or e-mail (1) flow that the login sheet opens: takes
 * the account, then logs in with a password (InputPasswordActivity) or signs up with a code
 * (VerifyCodeActivity). Their success closes this screen with RESULT_OK.
 */
public class InputPhoneOrEmailActivity extends SignupOrLoginBaseActivity implements View.OnClickListener {
    private static final int REQUEST_COUNTRY = 100;
    private static final int REQUEST_NEXT = 101;

    TextView countryView;
    EditText accountInput;
    Button loginButton;
    Button signupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        countryView = new TextView(this);
        countryView.setPadding(0, padding / 2, 0, padding / 2);
        countryView.setOnClickListener(this);
        accountInput = new EditText(this);
        loginButton = new Button(this);
        loginButton.setText(R.string.log_in);
        loginButton.setOnClickListener(this);
        signupButton = new Button(this);
        signupButton.setText(R.string.sign_up);
        signupButton.setOnClickListener(this);
        if (mode == 1) {
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            accountInput.setHint(R.string.email);
        } else {
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            content.addView(countryView);
            showCountry();
        }
        content.addView(accountInput);
        content.addView(loginButton);
        content.addView(signupButton);
        setContentView(content);
        setTitle(R.string.log_in);
    }

    private void showCountry() {
        countryView.setText(countryInfo.cn + " +" + countryInfo.pcc);
    }

    /** Takes the typed account; false (with a shake) when it is empty or no e-mail address. */
    private boolean readAccount() {
        String text = accountInput.getText().toString().trim();
        if (text.isEmpty() || (mode == 1 && !text.contains("@"))) {
            showInputError(accountInput);
            return false;
        }
        if (mode == 1) {
            emailAddress = text;
            email = text;
        } else {
            phoneNumber = text;
        }
        updateAccount();
        return true;
    }

    private Intent nextIntent(Class<?> next, int nextMode) {
        Intent intent = new Intent(this, next);
        intent.putExtra("country_info", countryInfo);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("email_address", emailAddress);
        intent.putExtra("current_mode", nextMode);
        intent.putExtra("singup_login_source", signLogSource);
        LocalLoginParams params = getIntent().getParcelableExtra("LOCAL_LOGIN_PARAMS");
        if (params != null) {
            intent.putExtra("LOCAL_LOGIN_PARAMS", params);
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        if (v == countryView) {
            startActivityForResult(new Intent(this, CountrySelectActivity.class), REQUEST_COUNTRY);
        } else if (v == loginButton) {
            if (readAccount()) {
                startActivityForResult(nextIntent(InputPasswordActivity.class, mode), REQUEST_NEXT);
            }
        } else if (v == signupButton) {
            if (readAccount()) {
                requestSignupCode();
            }
        }
    }

    /** Sends the sign-up code; e-mail flows continue in mode 3, phone flows in mode 2. */
    private void requestSignupCode() {
        setLoading(true);
        (mode == 1 ? createSignupEmailCodeRequest() : createSendCodeRequest(1, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<SignupLoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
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
                    protected void onData(SignupLoginBean bean) {
                        if (isFinishing()) {
                            return;
                        }
                        setLoading(false);
                        Intent intent = nextIntent(VerifyCodeActivity.class, mode == 1 ? 3 : 2);
                        intent.putExtra("verifycode_type", bean.getVerifyCodeType());
                        if (bean.getDynamicConfig() != null) {
                            intent.putExtra("verification_desc", bean.getDynamicConfig().getButtonText());
                        }
                        startActivityForResult(intent, REQUEST_NEXT);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CountrySelectActivity answers with result code 20
        if (requestCode == REQUEST_COUNTRY && resultCode == 20 && data != null) {
            countryInfo = new CountryInfo(data.getStringExtra("cn"), data.getStringExtra("cc"), data.getStringExtra("pcc"));
            showCountry();
        } else if (requestCode == REQUEST_NEXT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void setInputsEnabled(boolean enabled) {
        accountInput.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        signupButton.setEnabled(enabled);
    }
}
