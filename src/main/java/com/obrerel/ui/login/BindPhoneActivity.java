package com.obrerel.ui.login;

import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import com.obrerel.model.CountryInfo;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.setting.CountrySelectActivity;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import io.reactivex.Observable;

/**
 * Binds a phone number (with its country, picked in CountrySelectActivity) to the logged-in
 * account, in the steps of BindEmailActivity.
 */
public class BindPhoneActivity extends BindEmailActivity {
    private static final int REQUEST_COUNTRY = 100;

    private TextView countryView;

    @Override
    protected void initAccountInput() {
        accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
        countryView = new TextView(this);
        countryView.setPadding(0, 24, 0, 24);
        countryView.setOnClickListener(v ->
                startActivityForResult(new Intent(this, CountrySelectActivity.class), REQUEST_COUNTRY));
        content.addView(countryView);
        showCountry();
        setTitle(R.string.bind_phone);
    }

    private void showCountry() {
        countryView.setText(countryInfo.cn + " +" + countryInfo.pcc);
    }

    @Override
    protected String readAccount() {
        String text = accountInput.getText().toString().trim();
        if (text.isEmpty()) {
            showInputError(accountInput);
            return null;
        }
        return text;
    }

    @Override
    protected Observable<String> requestCode(String account) {
        return ApiClient.getMainApi().getBindPhoneVerifyCode(account, countryInfo.pcc, null, null)
                .map(bean -> bean.getToken());
    }

    @Override
    protected Observable<?> requestBind(String code, String password) {
        return ApiClient.getMainApi().bindPhoneByToken(token, code, password);
    }

    @Override
    protected void onBound(String account) {
        UserManager.getInstance().setPhone(account);
        UserManager.getInstance().setPhoneCountryCode(countryInfo.pcc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CountrySelectActivity answers with result code 20
        if (requestCode == REQUEST_COUNTRY && resultCode == 20 && data != null) {
            countryInfo = new CountryInfo(data.getStringExtra("cn"), data.getStringExtra("cc"), data.getStringExtra("pcc"));
            showCountry();
        }
    }
}
