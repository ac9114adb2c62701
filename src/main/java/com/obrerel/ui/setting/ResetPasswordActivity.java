/*
 * Builds three password fields and a button in code, checks the input locally, and only then sends
 * the old and new passwords to the updatePassword API on an io thread. On failure the button comes
 * back and the server's description is shown. On success a toast is shown, RESULT_OK is set and
 * the screen closes.
 */
package com.obrerel.ui.setting;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.net.ResultException;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.disposables.Disposable;

/**
 * Change password from the account menu: the current password and the new one twice (6 to 16
 * characters, as SetNewPasswordActivity asks). RESULT_OK once the server took it.
 */
public class ResetPasswordActivity extends TransBaseActivity {
    private EditText oldInput;
    private EditText newInput;
    private EditText confirmInput;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setFitsSystemWindows(true);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // passwordField adds each field to the column as it is created, so these calls fix the
        // on-screen order: current, new, confirmation, then the button.
        oldInput = passwordField(content);
        newInput = passwordField(content);
        confirmInput = passwordField(content);
        doneButton = new Button(this);
        doneButton.setText(R.string.set_new_password);
        doneButton.setOnClickListener(v -> submit());
        content.addView(doneButton);
        setContentView(content);
    }

    private EditText passwordField(LinearLayout content) {
        EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(field);
        return field;
    }

    private void submit() {
        String oldPassword = oldInput.getText().toString();
        String newPassword = newInput.getText().toString();
        // Checks run in order and stop at the first failure, so one tap shows one toast. The
        // current password only has to be non-empty.
        if (oldPassword.isEmpty()) {
            ToastUtils.showToastResId(R.string.prompt_input_password);
        } else if (newPassword.length() < 6 || newPassword.length() > 16) {
            ToastUtils.showToastResId(R.string.prompt_input_password_length);
        } else if (!newPassword.equals(confirmInput.getText().toString())) {
            ToastUtils.showToastResId(R.string.prompt_input_same_password);
        } else {
            // The button stays disabled while the request is in flight; onFailure re-enables it
            // for another try.
            doneButton.setEnabled(false);
            ApiClient.getMainApi().updatePassword(oldPassword, newPassword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(new ErrorObserver<JsonObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        protected void onFailure(ResultException e) {
                            doneButton.setEnabled(true);
                            ToastUtils.postToastText(e.getDesc());
                        }

                        @Override
                        protected void onData(JsonObject data) {
                            ToastUtils.showToastResId(R.string.set_new_password_success);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
        }
    }
}
