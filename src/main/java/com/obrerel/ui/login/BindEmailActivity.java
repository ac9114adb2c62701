package com.obrerel.ui.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Binds an e-mail address to the logged-in account (the balance page opens it when the account
 * has none): the server sends a code to the address and answers with a token; the code and a
 * password with that token bind it. Success keeps the address in the session and closes with
 * RESULT_OK. BindPhoneActivity runs the same steps for a phone number.
 */
public class BindEmailActivity extends SignupOrLoginBaseActivity implements View.OnClickListener {

    protected LinearLayout content;
    protected EditText accountInput;
    protected EditText codeInput;
    protected EditText passwordInput;
    protected Button sendCodeButton;
    protected Button bindButton;
    /** The token of the last code sent, and the account it was sent to. */
    protected String token;
    protected String codeAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        accountInput = new EditText(this);
        sendCodeButton = new Button(this);
        sendCodeButton.setText(R.string.send_code);
        sendCodeButton.setOnClickListener(this);
        codeInput = new EditText(this);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(R.string.verification_code);
        passwordInput = new EditText(this);
        passwordInput.setKeyListener(keyListener);
        passwordInput.setHint(R.string.password);
        bindButton = new Button(this);
        bindButton.setText(R.string.bind);
        bindButton.setOnClickListener(this);
        initAccountInput();
        content.addView(accountInput);
        content.addView(sendCodeButton);
        content.addView(codeInput);
        content.addView(passwordInput);
        content.addView(bindButton);
        setContentView(content);
    }

    protected void initAccountInput() {
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        accountInput.setHint(R.string.email);
        setTitle(R.string.bind_email);
    }

    /** The typed account, or null (with a shake) when it is empty or no e-mail address. */
    protected String readAccount() {
        String text = accountInput.getText().toString().trim();
        if (text.isEmpty() || !text.contains("@")) {
            showInputError(accountInput);
            return null;
        }
        return text;
    }

    /** Sends the code and answers with the token that the bind request needs. */
    protected Observable<String> requestCode(String account) {
        return ApiClient.getMainApi().getBindEmailVerifyCode(account, null).map(bean -> bean.getToken());
    }

    protected Observable<?> requestBind(String code, String password) {
        return ApiClient.getMainApi().bindEmailByToken(code, password, token);
    }

    protected void onBound(String account) {
        UserManager.getInstance().setEmail(account);
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            final String account = readAccount();
            if (account != null) {
                run(requestCode(account), result -> {
                    token = (String) result;
                    codeAccount = account;
                    codeInput.requestFocus();
                });
            }
        } else if (v == bindButton) {
            String code = codeInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (token == null || code.isEmpty()) {
                showInputError(codeInput);
            } else if (password.isEmpty()) {
                showInputError(passwordInput);
            } else {
                run(requestBind(code, password), result -> {
                    onBound(codeAccount);
                    setResult(RESULT_OK);
                    finish();
                });
            }
        }
    }

    private interface Success {
        void onSuccess(Object result);
    }

    /** Runs a request with the loading indicator; a refusal is shown as the server words it. */
    private void run(Observable<?> request, final Success success) {
        setLoading(true);
        request.subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) return;
                        setLoading(false);
                        ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(Object result) {
                        if (isFinishing()) return;
                        setLoading(false);
                        success.onSuccess(result);
                    }
                });
    }

    @Override
    public void setInputsEnabled(boolean enabled) {
        accountInput.setEnabled(enabled);
        codeInput.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        sendCodeButton.setEnabled(enabled);
        bindButton.setEnabled(enabled);
    }
}
