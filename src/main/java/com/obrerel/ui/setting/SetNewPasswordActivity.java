/*
 * Lets the user enter a new password twice and submits it to the server with the captcha from the
 * intent extras. onCreate builds the two inputs and the done button, and reads phone number,
 * captcha, country code and locale from the extras. Text watchers on both fields keep the done
 * button's look in step with whether either field has text. Tapping done runs submitPassword,
 * which validates the fields and calls resetPassword. On success the plain password is saved
 * through UserManager and handed back to the caller with result code 200. Otherwise the activity
 * reports 400 when the user leaves.
 */
package com.obrerel.ui.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.net.SignupLoginBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ShapeDrawables;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import io.reactivex.disposables.Disposable;

public class SetNewPasswordActivity extends TransBaseActivity {

    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    /**
     * Set by the text watchers: true while the matching field holds at least one character.
     */
    private boolean newPasswordFilled;
    private boolean confirmPasswordFilled;
    /**
     * Shown by submitPassword just before the request, and dismissed in both onData and onFailure.
     */
    private ProgressDialog progressDialog;

    Button doneButton;

    /**
     * onBackPressed passes these codes to setResult. The caller sees 200 only after a successful
     * reset.
     */
    private static int RESULT_CODE_SUCCESS = 200;
    private static int RESULT_CODE_CANCEL = 400;

    private String phoneNumber;
    private String countryCode;
    private String captcha;
    /**
     * Holds the same value as phoneNumber. It is the account saved with the new login.
     */
    private String userAccount;
    private String lastCountryLocale;

    /**
     * Built once in onCreate and swapped by updateDoneButtonState, so changing the style allocates
     * nothing.
     */
    GradientDrawable enabledButtonBackground, disabledButtonBackground;

    /**
     * Starts as cancel. onData sets it to success and fills resultData before calling
     * onBackPressed, which reports both.
     */
    private int resultCode = RESULT_CODE_CANCEL;
    private Intent resultData;
    /**
     * Mirrors which background the done button shows, so updateDoneButtonState restyles only when
     * the state actually flips.
     */
    private boolean doneButtonEnabled = false;

    @Override
    public void onBackPressed() {
        // setResult must run before super.onBackPressed finishes the activity, or the caller would
        // not receive this code and data.
        setResult(resultCode, resultData);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);

        newPasswordInput = (EditText) findViewById(R.id.et_new_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_pwd);

        newPasswordInput.setBackground(
                ShapeDrawables.createGradientDrawable(
                        DensityUtils.dpToPx(getBaseContext(), 3.0F),
                        SkinAttribute.imgColor7,
                        false));

        confirmPasswordInput.setBackground(
                ShapeDrawables.createGradientDrawable(
                        DensityUtils.dpToPx(getBaseContext(), 3.0F),
                        SkinAttribute.imgColor7,
                        false));

        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(R.string.set_new_password);

        findViewById(R.id.btn_back)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resets to cancel before leaving, so a plain back tap reports no
                                // success.
                                resultCode = RESULT_CODE_CANCEL;
                                onBackPressed();
                            }
                        });

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPassword();
                    }
                });

        enabledButtonBackground =
                ShapeDrawables.createGradientDrawable(
                        DensityUtils.dpToPx(getBaseContext(), 3.0F), SkinAttribute.imgColor2, true);
        disabledButtonBackground =
                ShapeDrawables.createGradientDrawable(
                        DensityUtils.dpToPx(getBaseContext(), 3.0F),
                        ContextCompat.getColor(getBaseContext(), R.color.color_33ffffff),
                        true);

        // Starts in the disabled style because both fields are empty at this point.
        doneButton.setBackground(disabledButtonBackground);

        confirmPasswordInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        int length = s.toString().length();
                        confirmPasswordFilled = length > 0;
                        updateDoneButtonState();
                    }
                });

        newPasswordInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        int length = s.toString().length();
                        newPasswordFilled = length > 0;
                        updateDoneButtonState();
                    }
                });
        // Read last, because the extras are only needed once done is tapped.
        loadIntentExtras();
    }

    /**
     * A missing key gives null from getString. With no extras at all, the five fields stay null
     * and submitPassword still passes them on.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                phoneNumber = extras.getString("phone_number");
                userAccount = phoneNumber;
                captcha = extras.getString("captcha");
                countryCode = extras.getString("country_code");
                lastCountryLocale = extras.getString("LAST_COUNTRY_LOCALE");
            }
        }
    }

    /**
     * The button takes the enabled look as soon as either field has text, not only when both do.
     * For example, typing only in the new field enables it. Only colors and background change
     * here; the click listener runs either way, and submitPassword performs the real checks.
     */
    private void updateDoneButtonState() {
        if (newPasswordFilled || confirmPasswordFilled) {
            if (!doneButtonEnabled) {
                doneButtonEnabled = true;
                doneButton.setTextColor(
                        ContextCompat.getColor(getBaseContext(), R.color.color_ffffffff));
                doneButton.setBackground(enabledButtonBackground);
            }
        } else {
            if (doneButtonEnabled) {
                doneButton.setTextColor(
                        ContextCompat.getColor(getBaseContext(), R.color.color_999999));
                doneButtonEnabled = false;
                doneButton.setBackground(disabledButtonBackground);
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failure picks the toast: empty new password, then
     * empty confirmation, then mismatch, then length.
     */
    private void submitPassword() {
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        int resourceId = 0;

        boolean canSubmit = false;
        if (TextUtils.isEmpty(newPassword)) {
            canSubmit = false;
            resourceId = R.string.prompt_input_new_password;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            canSubmit = false;
            resourceId = R.string.prompt_input_renew_password;
        } else if (!newPassword.equals(confirmPassword)) {
            canSubmit = false;
            resourceId = R.string.prompt_input_same_password;
        } else {
            // Accepts 6 to 16 characters inclusive. For example, 5 or 17 characters show the
            // length prompt, while 6 and 16 pass. Length is checked only after equality, so it
            // applies to both fields.
            if (!(newPassword.length() < 6 || newPassword.length() > 16)) {
                canSubmit = true;
            } else {
                canSubmit = false;
                resourceId = R.string.prompt_input_password_length;
            }
        }

        // resourceId is set to a string resource here, because every failing branch assigns one.
        if (!canSubmit) {
            ToastUtils.showToastResId(resourceId);
        } else {

            // Indeterminate and not cancelable (the last argument is false), so only the callbacks
            // in resetPassword close it.
            progressDialog =
                    ProgressDialog.show(
                            this,
                            getString(R.string.set_new_password),
                            getString(R.string.please_waiting),
                            true,
                            false);

            // Only the encoded form is sent. The plain text stays in the field and is read again
            // in onData.
            confirmPassword = ContentCodec.encode(confirmPassword);

            resetPassword(phoneNumber, countryCode, confirmPassword, captcha);
        }
    }

    public void resetPassword(
            String phoneNumber, String countryCode, String password, String captcha) {

        // The request runs on the io scheduler and results arrive on the main thread, so both
        // callbacks may touch views directly.
        ApiClient.getMainApi()
                .resetPassword(captcha, password)
                .subscribeOn(Schedulers.io()) // 在子线程执行网络请求
                .observeOn(MainThreadScheduler.mainThread()) // 在主线程实现观察者
                .subscribe(
                        new ErrorObserver<SignupLoginBean>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                // Registers the request with the inherited disposables collection.
                                disposables.add(d);
                            }

                            @Override
                            protected void onData(SignupLoginBean data) {

                                // Skips all UI work when the activity is already finishing, for
                                // example if the user left while the request was in flight.
                                if (isFinishing()) {
                                    return;
                                }

                                // Checks for null and showing state, since the dialog may already
                                // be gone.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // The password kept in memory is the plain text from the
                                // field, not the encoded value sent in the request.
                                String newPwd = confirmPasswordInput.getText().toString();

                                // Stores the account under the plain password together with the
                                // country code and the locale from the extras.
                                UserManager.getInstance()
                                        .savePhoneLogin(
                                                userAccount, countryCode, newPwd, lastCountryLocale);

                                ToastUtils.showToastResId(R.string.set_new_password_success);

                                // resultData and resultCode must be set before onBackPressed,
                                // which hands them to setResult.
                                Intent intent = new Intent();
                                intent.putExtra("newPwd", newPwd);
                                resultData = intent;
                                resultCode = RESULT_CODE_SUCCESS;
                                onBackPressed();
                            }

                            @Override
                            protected void onFailure(ResultException e) {
                                if (isFinishing()) {
                                    return;
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
    }
}
