/*
 * Shows a confirm screen that approves a login on another device, using a token passed in the
 * launch intent and the current user's account details. onCreate binds the views, hides the title
 * and reads the token. It wires three buttons: back and cancel just close the screen, and login
 * calls requestLogin with the stored token. requestLogin reads the identity from UserManager,
 * adjusts phone accounts and calls loginByTv on an IO thread. The result comes back on the main
 * thread, where the screen closes on a reply or shows the error text.
 */
package com.obrerel.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import api.ApiService;
import api.ApiObserver;

public class LogInTvActivity extends TransBaseActivity {

    @BindView(R.id.btn_login)
    Button login;
    @BindView(R.id.tv_title)
    TextView title;
    @BindView(R.id.btn_back)
    ImageButton backBtn;
    @BindView(R.id.btn_cancel)
    TextView cancelBtn;
    @BindView(cn.jzvd.R.id.text)
    TextView text;
    /**
     * Read once in onCreate from the "token" extra; it stays null when the intent carries no such
     * extra and is then sent as null.
     */
    private String authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_login);
        // Must run after setContentView so the annotated fields can be found in the inflated
        // layout; every later field use depends on it.
        ButterKnife.bind(this);
        title.setVisibility(View.INVISIBLE);
        authToken = getIntent().getStringExtra("token");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Index 1 is the top compound drawable; it is tinted with the current skin colour only
            // on API 23 and above.
            text.getCompoundDrawables()[1].setTint(
                    SkinAttribute.imgColor7);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin(authToken);
            }
        });
    }


    /**
     * For accounts that are not phone logins, the raw account is sent as the phone number and the
     * bind user id stays null.
     */
    private void requestLogin(String autoToken) {
        String userId = UserManager.getInstance().getLoggedInUid();
        String loginType = UserManager.getInstance().getAuthAccountType();
        String contactName = UserManager.getInstance().getAuthAccount();
        String phoneNumber = contactName;
        String currentBindUserId = null;
        // Phone logins send the number without its leading '+' and bind the current user
        if ("byPhone".equals(loginType) && !TextUtils.isEmpty(contactName)) {
            // For example "+123" becomes "123", while "123" is passed unchanged.
            phoneNumber = contactName.startsWith("+") ? contactName.substring(1) : contactName;
            currentBindUserId = userId;
        }
        ApiService.getInstance().loginByTv(autoToken, loginType, userId, currentBindUserId, phoneNumber)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ResultException>() {

                    @Override
                    protected void onError(ResultException e) {
                        // Network and server failures arrive here and only show their description;
                        // the screen stays open so the user can retry.
                        ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onSuccess(ResultException resultEntity) {
                        // The screen closes on any reply the server returns; a non-zero code is
                        // treated as failure and its description is shown as a toast after
                        // closing.
                        finish();
                        if (resultEntity.getCode() != 0) {
                            ToastUtils.postToastText(resultEntity.getDesc());
                        }
                    }
                });
    }

}
