/*
 * Collects a one-time verification code sent to a phone number or email address and checks it with
 * the server, for either signup or password reset, as chosen by the inherited currentMode.
 * Keystrokes land in one EditText whose text is moved at once into a row of TextView boxes, while
 * codeDigits mirrors the filled boxes; filling the last box submits the joined digits. A
 * main-thread Handler runs a once-per-second countdown that keeps resending disabled and then
 * offers resending and the alternative delivery channel. A returned token opens the next signup or
 * reset page, and that page's result closes this screen. Codes posted on an event bus fill every
 * box at once.
 */
package com.obrerel.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.obrerel.model.net.DynamicConfig;
import com.obrerel.model.net.LocalLoginParams;
import com.obrerel.model.net.SignupLoginBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.ThemeStyler;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import app.net.ApiClient;
import app.net.ErrorObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skin.SkinManager;

/**
 * Outside Android 10, an SMS-retrieved code can bypass typing: it goes through extractDigits and
 * fillCodeBoxes and reaches the same submitCode path.
 */
public class VerifyCodeActivity extends SignupOrLoginBaseActivity implements View.OnClickListener {

    TextView labelView;
    LinearLayout codeContainer;
    EditText codeInput;
    TextView resendCodeView;
    TextView whatsAppView;
    TextView nextStepView;
    /**
     * Text shown on whatsAppView. It starts from the launching intent and is replaced by the
     * button text in a successful send response.
     */
    String verificationDesc;
    /**
     * Current delivery channel for phone modes, read from the intent with a default of 1.
     * sendVerifyCode flips it between 1 and 2 after a successful channel switch.
     */
    private int verifyCodeType;
    /**
     * Every change to codeInput is handed to onCodeTyped and then wiped, so the EditText never
     * keeps more than the latest input and the boxes hold the real state.
     */
    TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String code = s.toString();
            if (!TextUtils.isEmpty(code)) {
                onCodeTyped(code);
                // Clearing the field fires afterTextChanged again with an empty string; the
                // isEmpty check above makes that second call do nothing.
                codeInput.setText("");
            }
        }
    };
    /**
     * The two message kinds share one handler, so onDestroy and sendVerifyCode can cancel both
     * with a single removeCallbacksAndMessages call.
     */
    private static final int DELAY_CD = 0;
    private static final int COUNT_DOWN = 1;
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Focuses codeInput. It is sent half a second after the countdown starts and
                // immediately after a rejected code.
                case DELAY_CD:
                    codeInput.setFocusable(true);
                    codeInput.requestFocus();
                    break;
                case COUNT_DOWN:
                    // arg1 carries the seconds left and arg2 the channel flag (1 for a phone
                    // countdown, 0 for email); both are copied into each follow-up message so the
                    // chain keeps its type.
                    int waitTime = msg.arg1;
                    int verify_type = msg.arg2;
                    if (waitTime > 0) {
                        resendCodeView.setText(String.format(getResources().getString(R.string.resend_code_s), waitTime + ""));
                        resendCodeView.setEnabled(false);
                        ThemeStyler.setTextColorByTheme(VerifyCodeActivity.this, resendCodeView);
                        // Offer the other channel once 20 seconds of the phone countdown pass without input
                        if (verify_type == 1 && waitTime == 40) {
                            TextView codeBox = (TextView) codeContainer.getChildAt(0);
                            String textType = codeBox.getText().toString();
                            if (textType.length() <= 0) {
                                whatsAppView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Reschedules itself one second later with one less second. For example,
                        // 60 leads to 59 after 1000 ms, and so on down to 0.
                        Message nextMsg = newCountdownMessage(COUNT_DOWN, --waitTime);
                        nextMsg.arg2 = verify_type;
                        countdownHandler.sendMessageDelayed(nextMsg, 1000);
                    } else {
                        resendCodeView.setText(R.string.resend_code);
                        resendCodeView.setEnabled(true);
                        SkinManager.getInstance().setTextColor2(resendCodeView, SkinAttribute.imgColor2);
                        whatsAppView.setText(verificationDesc);
                        whatsAppView.setVisibility(View.VISIBLE);
                        SkinManager.getInstance().setTextColor2(whatsAppView, SkinAttribute.imgColor2);
                    }
                    break;
            }
        }
    };

    private void bindClickListeners() {
        resendCodeView.setOnClickListener(this);
        whatsAppView.setOnClickListener(this);
    }

    /**
     * A single character goes into the first empty box. The next box gets the highlighted
     * background, and filling the last box submits. For example, with boxes 0 and 1 filled, typing
     * 7 fills box 2 and highlights box 3. Once all boxes are full, a single character is ignored.
     */
    private void onCodeTyped(String code) {
        if (code.length() == 1) {
            for (int i = 0; i < codeContainer.getChildCount(); i++) {
                TextView codeBox = (TextView) codeContainer.getChildAt(i);
                String text = codeBox.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    codeDigits.add(code);
                    codeBox.setText(code);
                    ThemeStyler.setCodeEditBackground(this, codeBox, false);
                    if (i < codeContainer.getChildCount() - 1) {
                        TextView nextBox = (TextView) codeContainer.getChildAt(i + 1);
                        ThemeStyler.setCodeEditBackground(this, nextBox, true);
                    }
                    if (i == codeContainer.getChildCount() - 1) { //input last code digit , can submit
                        submitCode();
                    }
                    break;
                }
            }

        } else if (code.length() == codeContainer.getChildCount()) {//input the full code
            codeDigits.clear();
            for (int i = 0; i < codeContainer.getChildCount(); i++) {
                TextView codeBox = (TextView) codeContainer.getChildAt(i);
                String digit = "" + code.charAt(i);
                codeDigits.add(digit);
                codeBox.setText(digit);
                ThemeStyler.setCodeEditBackground(this, codeBox, false);
                if (i == codeContainer.getChildCount() - 1) { //input last code digit , can submit
                    submitCode();
                }
            }

        }
    }

    /**
     * Digits entered so far, in box order. submitCode joins and clears it, deleteLastDigit removes
     * by box index, and onBackPressed checks it for emptiness.
     */
    List<String> codeDigits = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_code);
        labelView = findViewById(R.id.tvLabel);
        codeContainer = findViewById(R.id.llVerification);
        codeInput = findViewById(R.id.etVerification);
        whatsAppView = findViewById(R.id.tvWhatApp);
        resendCodeView = findViewById(R.id.tvResendCode);
        nextStepView = findViewById(R.id.tvNextStep);
        // Only the first box starts highlighted as the active one; later boxes become active as
        // digits are entered.
        for (int i = 0; i < codeContainer.getChildCount(); i++) {
            TextView codeBox = (TextView) codeContainer.getChildAt(i);
            if (i == 0) {
                ThemeStyler.setCodeEditBackground(this, codeBox, true);
            } else {
                ThemeStyler.setCodeEditBackground(this, codeBox, false);
            }
            ThemeStyler.setTextTint(this, codeBox);
        }
        codeInput.addTextChangedListener(codeTextWatcher);
        // Email modes (1 and 3) get a 180-second countdown with flag 0. Phone modes get 60 seconds
        // with flag 1 and show the passed description as the alternative-channel text.
        verifyCodeType = getIntent().getIntExtra("verifycode_type", 1);
        whatsAppView.setVisibility(View.INVISIBLE);
        String verifyType = "WhatsApp";
        if (currentMode == 1 || currentMode == 3) {
            verifyType = getString(R.string.email).toLowerCase();
            startCountdown(180, 0);
        } else {
            if (verifyCodeType == 2) {
                verifyType = "WhatsApp";
            } else {
                verifyType = "phone number";
            }
            verificationDesc = getIntent().getStringExtra("verification_desc");
            whatsAppView.setText(verificationDesc);
            startCountdown(60, 1);
        }
        if (currentMode == 3 || currentMode == 2) {
            setTitle(R.string.sign_up);
        } else {
            setTitle(R.string.reset_password);
        }
        ThemeStyler.setTextTint(this, labelView);
        ThemeStyler.setTextColorByTheme(this, resendCodeView);
        ThemeStyler.setLoginButtonStyle(this, nextStepView, false);
        resendCodeView.setText(R.string.resend_code);
        // Backspace is handled here because codeInput is always empty after the watcher runs, so
        // there is nothing in it to delete; returning true consumes the key.
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    deleteLastDigit();
                    return true;
                }
                return false;
            }
        });
        showCodeLabel(verifyType);
        bindClickListeners();
        // The SMS retriever is started, and the code bus observed, on every Android version except
        // 10 (API 29).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            startSmsRetriever2();
            LiveEventBus.get("verification code", String.class).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String code) {
                    new StringBuilder().append("-------->").append(code);
                    // Only the first run of digits in the posted text is used. For example, "Your
                    // code is 482913." yields "482913"; text with no digits yields an empty
                    // string, which fillCodeBoxes ignores.
                    String numberCode = extractDigits(code);
                    fillCodeBoxes(numberCode);
                }
            });
        }
    }

    /**
     * Uses the regex \d+ and returns the first match, or an empty string when there is none.
     */
    private String extractDigits(String src) {
        String numberCode = "";
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(src);
        if (m.find()){
            numberCode = src.substring(m.start(), m.end());
        }
        return numberCode;
    }

    /**
     * Fills all boxes only when the code length matches the box count, then submits on the last
     * box; codes of other lengths leave the boxes untouched.
     */
    private void fillCodeBoxes(String code) {
        if (code.length() == codeContainer.getChildCount()) {
            codeDigits.clear();
            for (int i = 0; i < codeContainer.getChildCount(); i++) {
                TextView codeBox = (TextView) codeContainer.getChildAt(i);
                String tmp = "" + code.charAt(i);
                codeDigits.add(tmp);
                codeBox.setText(tmp);
                ThemeStyler.setCodeEditBackground(this, codeBox, false);
                if (i == codeContainer.getChildCount() - 1) { //input last code digit , can submit
                    submitCode();
                }
            }
        }
    }

    /**
     * Scans from the last box backwards and clears the first non-empty box found. That box becomes
     * highlighted again, the box after it is unhighlighted, and the next-step button goes back to
     * its inactive style.
     */
    private void deleteLastDigit() {
        for (int i = codeContainer.getChildCount() - 1; i >= 0; i--) {
            TextView textView = (TextView) codeContainer.getChildAt(i);
            String text = textView.getText().toString();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            textView.setText("");
            // The size check avoids an out-of-range removal if the list and the boxes have fallen
            // out of step.
            if (codeDigits.size() > i) {
                codeDigits.remove(i);
            }
            ThemeStyler.setCodeEditBackground(this, textView, true);
            if (i < codeContainer.getChildCount() - 1) {
                TextView lastTextView = (TextView) codeContainer.getChildAt(i + 1);
                ThemeStyler.setCodeEditBackground(this, lastTextView, false);
            }
            ThemeStyler.setLoginButtonStyle(this, nextStepView, false);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // With digits entered, normal back handling applies; with none, the keyboard is hidden
        // before the activity finishes.
        if (codeDigits != null && !codeDigits.isEmpty()) {
            super.onBackPressed();
        } else {
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        codeInput.removeTextChangedListener(codeTextWatcher);
        // Drops pending countdown and focus messages so the handler does not touch views after the
        // activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a page-visit event is sent each time the screen comes back into
        // view.
        trackPageVisit();
    }

    /**
     * The focus request is delayed 500 ms, while the first countdown tick is sent immediately and
     * shows the full wait time at once.
     */
    private void startCountdown(int waitTime, int verify_type) {
        countdownHandler.sendEmptyMessageDelayed(DELAY_CD, 500);
        Message msg = newCountdownMessage(COUNT_DOWN, waitTime);
        msg.arg2 = verify_type;
        countdownHandler.sendMessage(msg);
    }

    private Message newCountdownMessage(int what, int waitTime) {
        // obtainMessage reuses a pooled Message bound to countdownHandler. Callers set arg2
        // themselves when the channel flag matters.
        Message msg = countdownHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = waitTime;
        return msg;
    }

    /**
     * The digit list is cleared before the request, but the boxes keep showing the code until
     * showCodeError or navigation takes over.
     */
    private void submitCode() {
        StringBuilder codeStr = new StringBuilder();
        for (String digit : codeDigits) {
            codeStr.append(digit);
        }
        codeDigits.clear();
        showLoading(true);
        ThemeStyler.setLoginButtonStyle(this, nextStepView, true);
        inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        // The request runs on the IO scheduler and results come back on the main thread. Its
        // Disposable goes into the shared compositeDisposable.
        buildVerifyRequest(codeStr.toString()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    protected void onFailure(ResultException msg) {
                        // Results arriving after the activity has started finishing are ignored,
                        // so views are not updated on a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        showCodeError();
                        ToastUtils.postToastText(msg.getDesc());
                        ThemeStyler.setLoginButtonStyle(VerifyCodeActivity.this, nextStepView, false);
                    }

                    @Override
                    protected void onData(JsonObject jsonObject) {
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        try {
                            // Modes 0 and 1 lead to the reset-password page, and modes 2 and 3 to
                            // the signup password page. A response without a token, or one whose
                            // token cannot be read, counts as a wrong code.
                            if (jsonObject.get("token") != null) {
                                String token = jsonObject.get("token").getAsString();
                                Class nextPageClass = null;
                                switch (currentMode) {
                                    case 0:
                                    case 1:
                                        nextPageClass = ResetPasswordActivity.class;
                                        break;
                                    case 2:
                                    case 3:
                                        nextPageClass = SignupSetPasswordActivity.class;
                                        break;
                                }
                                if (nextPageClass != null) {
                                    goToNextPage(currentMode, token, nextPageClass);
                                }
                            } else {
                                showCodeError();
                            }
                        } catch (Exception e) {
                            showCodeError();
                        }
                    }
                });

    }

    /**
     * Resets every box and the digit list, and highlights only the first box, matching the initial
     * state set in onCreate.
     */
    private void clearCodeBoxes() {
        if (codeDigits != null) {
            codeDigits.clear();
        }
        for (int i = 0; i < codeContainer.getChildCount(); i++) {
            TextView codeBox = (TextView) codeContainer.getChildAt(i);
            codeBox.setText("");
            if (i == 0) {
                ThemeStyler.setCodeEditBackground(this, codeBox, true);
            } else {
                ThemeStyler.setCodeEditBackground(this, codeBox, false);
            }
        }
    }

    /**
     * Phone modes 0 and 2 send the number together with the country's pcc. Email modes 1 and 3
     * send the email address. Any other mode throws before a request is built.
     */
    private Observable<JsonObject> buildVerifyRequest(String codeStr) {
        switch (currentMode) {
            case 0:
                return ApiClient.getMainApi().verifyResetPhoneCode(phoneNumber, countryInfo.pcc, codeStr);
            case 1:
                return ApiClient.getMainApi().verifyResetEmailCode(emailAddress, codeStr);
            case 2:
                return ApiClient.getMainApi().verifySignupPhoneCode(phoneNumber, countryInfo.pcc, codeStr);
            case 3:
                return ApiClient.getMainApi().verifySignupEmailCode(emailAddress, codeStr);
            default:
                throw new NullPointerException("request type error");
        }
    }

    /**
     * Only email modes 1 and 3 build a request here; phone modes leave it null, and nothing is
     * subscribed.
     */
    private void resendCodeRequest() {
        showLoading(true);
        inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        Observable<SignupLoginBean> request = null;
        switch (currentMode) {
            case 0:
                break;
            case 1:
                request = createResetEmailCodeRequest();
                break;
            case 2:
                break;
            case 3:
                request = createSignupEmailCodeRequest();
                break;
        }
        if (request != null) {
            request.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<SignupLoginBean>() {
                @Override
                protected void onFailure(ResultException msg) {
                    if (isFinishing()) {
                        return;
                    }
                    showLoading(false);
                    ToastUtils.postToastText(msg.getDesc());
                }

                @Override
                protected void onData(SignupLoginBean jsonObject) {
                    if (isFinishing()) {
                        return;
                    }
                    showLoading(false);
                    // Restarts the 180-second email countdown. The tick chain that ended at zero
                    // has stopped, so this starts a single new one.
                    Message msg = newCountdownMessage(COUNT_DOWN, 180);
                    countdownHandler.sendMessage(msg);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    compositeDisposable.add(d);
                }
            });
        }
    }

    /**
     * With isReSendCode true the code is sent again on the current channel; with false it goes to
     * the other one. For example, verifyCodeType 1 plus a tap on whatsAppView requests type 2, and
     * success sets verifyCodeType to 2 with a WhatsApp label.
     */
    private void sendVerifyCode(int code_type, boolean isReSendCode) {
        showLoading(true);
        inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        int requestType = code_type;
        if (!isReSendCode) {
            // Switch to the other channel: 2 is WhatsApp, 1 is SMS
            requestType = code_type == 2 ? 1 : 2;
        }
        Observable<SignupLoginBean> resuqest = buildSendCodeRequest(requestType);
        // Email modes get no request from buildSendCodeRequest, so the loading state is undone
        // right away.
        if (resuqest == null) {
            showLoading(false);
            return;
        }
        new StringBuilder().append("sendVerifyCodeByType:verifyCodeType ").append(code_type).append("--isReSendCode = ")
                .append(isReSendCode);
        resuqest.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<SignupLoginBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            protected void onFailure(ResultException msg) {
                if (isFinishing()) {
                    return;
                }
                showLoading(false);
                ToastUtils.postToastText(msg.getDesc());
            }

            @Override
            protected void onData(SignupLoginBean jsonObject) {
                if (isFinishing()) {
                    return;
                }
                showLoading(false);
                DynamicConfig dynamicConfig = jsonObject.getDynamicConfig();
                if (dynamicConfig!=null){
                    verificationDesc = dynamicConfig.getButtonText();
                }
                // The stored channel and label change only after the server accepts the switch, so
                // a failed switch keeps the old channel.
                if (!isReSendCode) {
                    String verifyType;
                    if (code_type == 2) {
                        verifyCodeType = 1;
                        verifyType = "phone number";
                    } else {
                        verifyCodeType = 2;
                        verifyType = "WhatsApp";
                    }
                    showCodeLabel(verifyType);
                }
                whatsAppView.setVisibility(View.INVISIBLE);
                // Any running countdown is cancelled before a new 60-second one starts, so two
                // tick chains never run at once. arg2 is left at 0 here, so the 20-second offer
                // does not fire during this countdown.
                countdownHandler.removeCallbacksAndMessages(null);
                countdownHandler.sendMessage(newCountdownMessage(COUNT_DOWN, 60));
                if (dynamicConfig != null) {
                    ToastUtils.postToastText(dynamicConfig.getToastText());
                }
            }
        });
    }

    @Override
    public void setInputsEnabled(boolean enable) {
        resendCodeView.setEnabled(enable);
        codeInput.setEnabled(enable);
    }


    /**
     * Mode 0 builds its request with first argument 2 and mode 2 with 1, both passing the channel
     * through; every other mode returns null.
     */
    private Observable<SignupLoginBean> buildSendCodeRequest(int code_type) {
        switch (currentMode) {
            case 0:
                return createSendCodeRequest(2, code_type);
            case 2:
                return createSendCodeRequest(1, code_type);
            default:
                return null;
        }
    }

    private void trackPageVisit() {
        // Sends one visit event per mode; modes outside 0 to 3 send nothing.
        switch (currentMode) {
            case 0:
                trackEvent("SIGNLOG_PHONEFORGET_OTP_VISIT", trackSource);
                break;
            case 1:
                trackEvent("SIGNLOG_MAILFORGET_OTP_VISIT", trackSource);
                break;
            case 2:
                trackEvent("SIGNLOG_PHONESIGN_OTP_VISIT", trackSource);
                break;
            case 3:
                trackEvent("SIGNLOG_MAILSIGN_OTP_VISIT", trackSource);
                break;
        }
    }

    private void showCodeLabel(String verifyType) {
        // The label is highlighted from the first "(" up to and including the last "," in the
        // formatted text.
        String fullLabel = String.format(getResources().getString(R.string.verification_code_leabel), verifyType, displayAccount);
        int start = fullLabel.indexOf("(");
        int end = fullLabel.lastIndexOf(",") + 1;
        SpannableString msp = new SpannableString(fullLabel);
        if (start > -1 && end > -1) {
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00A0BF)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        labelView.setText(msp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvResendCode) {
            // In email modes, resend goes through resendCodeRequest. In phone modes it sends again
            // on the current channel, and the alternative-channel view switches channels.
            if (currentMode != 0 && currentMode != 2) {
                resendCodeRequest();
            } else {
                sendVerifyCode(verifyCodeType, true);
            }
        } else if (id == R.id.tvWhatApp) {
            sendVerifyCode(verifyCodeType, false);
        }
    }

    /**
     * The next page receives the account details, the mode and the server token, plus any local
     * login parameters passed to this page, and is started for a result.
     */
    private void goToNextPage(int requestType, String token, Class nextPageClass) {
        Intent intent = new Intent(this, nextPageClass);
        intent.putExtra("country_info",countryInfo);
        intent.putExtra("phone_number",phoneNumber);
        intent.putExtra("email_address",emailAddress);
        intent.putExtra("current_mode",requestType);
        intent.putExtra("token",token);
        LocalLoginParams params = getIntent().getParcelableExtra("LOCAL_LOGIN_PARAMS");
        if (params != null){
            intent.putExtra("LOCAL_LOGIN_PARAMS",params);
        }
        startActivityForResult(intent,101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    private void startSmsRetriever2() {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // Starts Play services listening for a matching SMS; both listeners ignore the outcome, so
        // a failure leaves manual entry as the only path.
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }


    /**
     * Refocuses the input at once, then vibrates for 500 ms, shakes the box row and empties every
     * box for a fresh attempt.
     */
    private void showCodeError() {
        countdownHandler.sendEmptyMessage(DELAY_CD);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.verification_code_shake);
        codeContainer.startAnimation(shake);
        clearCodeBoxes();
    }

}
