/*
 * Builds a password field and a delete button in code. A tap sends the stored account details with
 * the typed password to the deleteAccount API off the main thread. A failure re-enables the button
 * and shows the server's description. Success shows a toast, logs the user out, returns RESULT_OK
 * and closes the screen.
 */
package com.obrerel.ui.setting;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.disposables.Disposable;

/**
 * Last step of deleting a phone or e-mail account: the password confirms it. The account is
 * deleted on the server, the user logged out, and RESULT_OK goes back to DeleteAccountActivity.
 */
public class DeleteAccountConfirmPwdActivity extends TransBaseActivity {
    private EditText passwordInput;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setFitsSystemWindows(true);
        // Converts 16 dp to pixels, e.g. 48 px at density 3.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        passwordInput = new EditText(this);
        // The password variation masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        deleteButton = new Button(this);
        deleteButton.setText(R.string.delete_account);
        deleteButton.setOnClickListener(v -> confirm());
        content.addView(passwordInput);
        content.addView(deleteButton);
        setContentView(content);
    }

    private void confirm() {
        String password = passwordInput.getText().toString();
        // An empty field sends no request. The text is not trimmed, so spaces alone count as a
        // password.
        if (password.isEmpty()) {
            ToastUtils.showToastResId(R.string.prompt_input_password);
            return;
        }
        // Disabling the button stops repeated taps from sending the request twice. Only onFailure
        // turns it back on, since success closes the activity.
        deleteButton.setEnabled(false);
        UserManager users = UserManager.getInstance();
        ApiClient.getMainApi()
                .deleteAccount(users.getAuthAccount(), users.getAuthAccountType(), users.getPhoneCountryCode(),
                        users.getUserCopy().getPhone(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to the inherited disposables container.
                        disposables.add(d);
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                        deleteButton.setEnabled(true);
                        ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(CommonCode data) {
                        ToastUtils.showToastResId(R.string.deleted);
                        UserManager.getInstance().logout(true, false);
                        // setResult must come before finish for the caller to receive RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
