/*
 * Lets the signed-in user edit their username in a full-screen dialog and reports the outcome
 * through an ActionCallback. onCreate sets the layout and an insets listener, prefills the field
 * with the cached name, then wires the buttons. The OK button trims the input and, if it is
 * non-empty and changed, sends it with the cached profile fields to the update API. Success
 * updates UserManager and the stored user JSON, closes the dialog and reports 1. Skip, cancel,
 * back and an unchanged name close it and report 2. A failure with code 2022 adds a clickable
 * "Use" to the message, and tapping it fills in the name the server returned.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.core.ActionCallback;
import app.rx.android.MainThreadScheduler;
import prefs.PreferenceUtils;
import app.rx.Schedulers;

import com.obrerel.lib.util.NameInputFilter;
import com.obrerel.model.User;
import com.obrerel.model.net.UpdateUserInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.net.UpdateUserInfoException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.galviza.obrerel.lite.R;

public class UserNameDialog extends Dialog implements View.OnClickListener, OnApplyWindowInsetsListener {

    /**
     * Shows the name-taken message; it becomes clickable only when the server supplied a name.
     */
    private TextView messageView;
    private EditText nameInput;
    private ImageView cancelButton;
    /**
     * Set by checkInput and read later by updateUserName and its success callback, so those must
     * follow checkInput.
     */
    private String newName;
    /**
     * Optional; reports 1 after a successful change and 2 for every close without a change.
     */
    private ActionCallback callback;
    /**
     * Kept to look up the highlight color for the taken-name message.
     */
    private Context context;
    /**
     * Compared against each failure's code to choose the taken-name display over a plain toast.
     */
    private static int takenErrorCode = 2022;

    public UserNameDialog(Context context) {
        super(context, R.style.Dialog_Notch_Fullscreen);
        this.context = context;
    }

    private void initButtons() {
        Button ok = findViewById(R.id.bt_ok);
        // Tints the OK button's existing background drawable instead of replacing it.
        ok.getBackground().setColorFilter(Color.parseColor("#13cec5"), PorterDuff.Mode.SRC_ATOP);

        ok.setOnClickListener(this);
        findViewById(R.id.bt_skip).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        // Covers back-press and other cancels, which report 2 like the skip and cancel buttons.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserNameDialog.this.dismiss();
                if (callback != null) {
                    callback.onAction(2);
                }
            }
        });
    }

    private void initViews() {
        User userCopy = UserManager.getInstance().getUserCopy();
        nameInput = findViewById(R.id.et_userName);
        // The 34-character cap applies after NameInputFilter in the filter chain.
        nameInput.setFilters(new InputFilter[]{new NameInputFilter(), new InputFilter.LengthFilter(34)});
        nameInput.setText(userCopy.getUserName());
        // Places the cursor after the prefilled name.
        nameInput.setSelection(nameInput.getText().length());
        messageView = findViewById(R.id.dialog_msg);
        cancelButton = findViewById(R.id.bt_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_name_layout);
        // onApplyWindowInsets uses cancelButton, which initViews assigns right after this line.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this);
        initViews();
        initButtons();
    }

    private void checkInput() {
        // Trimming means input of only spaces counts as empty, so it shows a toast and sends no
        // request.
        newName = nameInput.getText().toString().trim();
        if (newName.isEmpty()) {
            ToastUtils.showToastResId(R.string.enter_username);
        } else {
            updateUserName();
        }
    }

    // Appends a clickable "Use" that fills in the name suggested by the server
    private void showNameTakenError(String errorMsg, final ResultException rce) {

        // The span covers the last "Use" in the whole text, which is always the appended word.
        // Example: "Name taken Use" gives start 11 and length 3.
        String alternateStr = " Use";
        errorMsg = errorMsg + alternateStr;
        int start = errorMsg.lastIndexOf(alternateStr.trim());
        if (start < 0) {
            return;
        }
        int len = alternateStr.trim().length();
        SpannableString ss = new SpannableString(errorMsg);
        // Both spans cover only the word "Use", for example offsets 11 to 14 in "Name taken Use".
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.skin_color1)), start, start + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new UnderlineSpan(), start, start + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        messageView.setText(ss);
        // The cast requires that the failure carrying this code is an UpdateUserInfoException.
        final String userName = ((UpdateUserInfoException) rce).getUserName();
        // With no suggested name the text is still shown, but no click listener is set, so a
        // listener from an earlier failure stays in place.
        if (!TextUtils.isEmpty(userName)) {
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        nameInput.setText(userName);
                        nameInput.setSelection(userName.length());
                    }
                }
            });
        }
    }

    private void updateUserName() {
        // A null cached user ends the attempt without closing the dialog or calling back.
        final User user = UserManager.getInstance().getUserCopy();
        if (user == null) {
            return;
        }
        // An unchanged name skips the network call and is treated like a close, reporting 2.
        if (newName.equals(user.getUserName())) {
            dismiss();
            if (callback != null) {
                callback.onAction(2);
            }
            return;
        }
        // Every field except the new username is taken from the cached user copy.
        ApiClient.getMainApi().updateUserInfo(user.getName(), newName, user.getBirthday(), user
                        .getSex(), "", user.getCountry(), user.getRegion(),
                user.getSign(), "F")
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<UpdateUserInfoBean>() {
                    @Override
                    protected void onFailure(final ResultException rce) {
                        if (takenErrorCode == rce.getCode()) {
                            showNameTakenError(rce.getDesc(), rce);
                        } else {
                            ToastUtils.postToastText(rce.getDesc());
                        }
                    }

                    @Override
                    protected void onData(final UpdateUserInfoBean value) {
                        // Only code 0 counts as success; any other code shows the response
                        // description and leaves the dialog open for another try.
                        if (value.getCode() == 0) {
                            UserManager.getInstance().setName(user.getName());
                            UserManager.getInstance().setUserName(newName);
                            // Saves the updated user copy as JSON under "LAST_AUTH_USER_INFO_1".
                            PreferenceUtils.putString("LAST_AUTH_USER_INFO_1", new Gson().toJson(UserManager.getInstance().getUserCopy()));
                            ToastUtils.showToastResId(R.string.changed);
                            UserNameDialog.this.dismiss();
                            if (callback != null) {
                                callback.onAction(1);
                            }
                        } else {
                            ToastUtils.postToastText(value.getDesc());
                        }
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        View decorView = getWindow().getDecorView();
        boolean isDisplayCutout = false;
        // Cutouts are checked only on Android P and later; an exception or missing insets leaves
        // the flag false.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                    isDisplayCutout = true;
                }
            } catch (Exception e) {

            }
        }
        // Hides the navigation bar with an immersive, stable layout in every case.
        int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        if (!isDisplayCutout) {
            // Without a cutout, the status bar is hidden as well.
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            // Move the close button clear of the cutout
            ViewGroup.LayoutParams layoutParams = cancelButton.getLayoutParams();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
            // The button gets a 30 dp top margin and a 7 dp right margin and is aligned right; -1
            // is passed for left and bottom.
            params.setMargins(-1, AppUtils2.dpToPx(30f), AppUtils2.dpToPx(7f), -1);
            params.gravity = Gravity.RIGHT;
            cancelButton.setLayoutParams(params);
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        // Only changes flags and layout, and passes the insets on unchanged.
        return insets;
    }


    @Override
    public void onClick(View v) {
        // Skip and cancel share one branch; only OK goes on to validation and the request.
        switch (v.getId()) {
            case R.id.bt_ok:
                checkInput();
                break;
            case R.id.bt_cancel:
            case R.id.bt_skip:
                dismiss();
                if (callback != null) {
                    callback.onAction(2);
                }
                break;
        }
    }
}
