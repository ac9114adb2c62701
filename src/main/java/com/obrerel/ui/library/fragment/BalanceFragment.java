/*
 * Shows the signed-in user's account panel: phone and email bind state, subscription plan and
 * country. From this panel the user can open the binding, subscribe and country-selection screens.
 * onCreateView inflates the layout, binds the annotated image views, then looks up the rest in
 * initViews. onResume repaints bind status, country and plan each time the fragment comes back to
 * the front. Picking a country starts CountrySelectActivity for result, and onActivityResult
 * passes the choice to updateCountryCode. On a code 0 reply it updates the cached user, saves it
 * to preferences and calls refreshCountry. updateCountryCode casts the host to MyProfileActivity,
 * so the fragment must live in that activity.
 */
package com.obrerel.ui.library.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.model.CountryInfo;
import com.obrerel.model.User;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.CountryInfoDataProvider;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.BindEmailActivity;
import com.obrerel.ui.login.BindPhoneActivity;
import com.obrerel.ui.profile.activity.MyProfileActivity;
import com.obrerel.ui.setting.CountrySelectActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import prefs.PreferenceUtils;

/**
 * The fragment is the single click listener for the phone, email, plan and country rows, and
 * onClick tells them apart by view id.
 */
public class BalanceFragment extends Fragment implements View.OnClickListener {
    /**
     * These image fields are filled by ButterKnife.bind in onCreateView. applyIconTint reads them
     * from initViews, so the bind must run before initViews.
     */
    @BindView(R.id.img_premium)
    ImageView img_premium;
    @BindView(R.id.arr_premium)
    ImageView arr_premium;
    @BindView(R.id.imtChangeCountryArrow)
    ImageView imtChangeCountryArrow;
    @BindView(R.id.my_profile_phone_bind_img)
    ImageView my_profile_phone_bind_img;
    @BindView(R.id.my_profile_email_bind_img)
    ImageView my_profile_email_bind_img;
    @BindView(R.id.imgCountry)
    ImageView imgCountry;
    private Dialog dialog;
    private View rootView;
    private TextView premiumLevel;
    private View premiumLayout;

    private View balanceLayout;

    private TextView phoneText;
    private TextView countryText;
    private TextView emailText;
    private TextView subscribeText;
    private ImageButton phoneBindButton;
    private View phoneBindLayout;
    private ImageButton emailBindButton;
    private View emailBindLayout;
    private View changeCountryLayout;
    private View changeCountryLine;


    /**
     * Returns the user's cached client country name. When that is empty, it loads the country
     * list, looks the name up by the user's country code and stores it on the user, so later calls
     * skip the lookup. If no country matches, the original empty or null name is returned.
     */
    private String resolveCountryName(User user) {
        String countryName = user.getClientCountryName();
        if (TextUtils.isEmpty(countryName)) {
            // findByCc reads the list loaded here. onDestroy clears the provider, so every lookup
            // miss reloads it first.
            CountryInfoDataProvider.getInstance().loadCountries();
            CountryInfo countryInfo = CountryInfoDataProvider.getInstance().findByCc(user.getCountryCode());
            if (countryInfo != null) {
                countryName = countryInfo.cn;
                user.setClientCountryName(countryName);
            }
        }
        return countryName;
    }

    /**
     * For phone and for email, a non-empty value shows the bound button, fills in the text and
     * disables the row so it no longer fires clicks. Empty values change nothing, so those rows
     * keep their layout defaults.
     */
    private void showBindStatus() {
        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getPhone())) {
            phoneBindButton.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(UserManager.getInstance().getUser().getPhoneCountrycode())) {
                phoneText.setText(UserManager.getInstance().getUser().getPhone());
            } else {
                // For example, phone country code 44 and phone 5550100 display as "+44 5550100".
                phoneText.setText("+" + UserManager.getInstance().getUser().getPhoneCountrycode() + " " + UserManager.getInstance().getUser().getPhone());
            }
            phoneBindLayout.setEnabled(false);
        }

        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getEmail())) {
            emailBindButton.setVisibility(View.VISIBLE);
            emailText.setText(UserManager.getInstance().getUser().getEmail());
            emailBindLayout.setEnabled(false);
        }
    }

    /**
     * Shows the subscribed plan, or a subscribe prompt when there is none.
     */
    private void updatePremiumLevel() {
        // The subscribe prompt uses this fixed color, while plan titles use the skin's text color.
        int subscribeColor = Color.parseColor("#f4264c");
        int skinColor = SkinAttribute.textColor6;
        SubscriptionManager subscriptionManager = UserManager.getInstance().getSubscription();
        // A missing subscription and a grade of 0 are both treated as unsubscribed.
        if (subscriptionManager == null || subscriptionManager.getSubGrade() == 0) {
            premiumLevel.setText(R.string.subscribe);
            premiumLevel.setTextColor(subscribeColor);
        } else {
            int typePre = subscriptionManager.getSubType();
            // Several type codes share a title: 1 and 21 show daily, 2 and 22 weekly, 3 and 23
            // monthly, and 10, 20, 30 and 40 one shared monthly string. Any other type falls back
            // to the subscribe prompt, as if unsubscribed.
            switch (typePre) {
                case 1:
                case 21:
                    premiumLevel.setText(getResources().getString(R.string.premium_daily_title));
                    premiumLevel.setTextColor(skinColor);
                    break;
                case 2:
                    premiumLevel.setText(getResources().getString(R.string.premium_weekly_title));
                    premiumLevel.setTextColor(skinColor);
                    break;
                case 3:
                    premiumLevel.setText(getResources().getString(R.string.premium_monthly_title));
                    premiumLevel.setTextColor(skinColor);
                    break;
                case 4:
                    premiumLevel.setText(R.string.premium_annually_title);
                    premiumLevel.setTextColor(skinColor);
                    break;
                case 10:
                case 30:
                case 40:
                    premiumLevel.setText(R.string.google_monthly);
                    premiumLevel.setTextColor(skinColor);
                    break;
                case 20:
                    premiumLevel.setText(R.string.google_monthly);
                    premiumLevel.setTextColor(skinColor);
                    break;

                case 22:
                    premiumLevel.setText(getResources().getString(R.string.premium_weekly_title));
                    premiumLevel.setTextColor(skinColor);
                    break;
                case 23:
                    premiumLevel.setText(getResources().getString(R.string.premium_monthly_title));
                    premiumLevel.setTextColor(skinColor);
                    break;

                default:
                    premiumLevel.setText(R.string.subscribe);
                    premiumLevel.setTextColor(subscribeColor);
                    break;
            }
        }
    }


    /**
     * Looks up the views ButterKnife does not bind and registers this fragment as click listener
     * on the phone, email, plan and country rows. The country row and its divider start hidden,
     * and only refreshCountry can show them.
     */
    private void initViews() {
        balanceLayout = rootView.findViewById(R.id.balance_layout);
        premiumLevel = (TextView) rootView.findViewById(R.id.premium_level);
        subscribeText = (TextView) rootView.findViewById(R.id.tv_subscribe);

        phoneText = (TextView) rootView.findViewById(R.id.my_profile_phone);
        countryText = (TextView) rootView.findViewById(R.id.txtCountry);
        phoneBindButton = (ImageButton) rootView.findViewById(R.id.my_profile_setbind1);
        phoneBindLayout = rootView.findViewById(R.id.my_profile_phone_bind);
        phoneBindLayout.setOnClickListener(this);
        emailText = (TextView) rootView.findViewById(R.id.my_profile_email);
        emailBindButton = (ImageButton) rootView.findViewById(R.id.my_profile_set_bind_email);
        emailBindLayout = rootView.findViewById(R.id.my_profile_email_bind);
        emailBindLayout.setOnClickListener(this);

        premiumLayout = rootView.findViewById(R.id.premium_layout);
        premiumLayout.setOnClickListener(this);

        // This view is looked up inside balanceLayout, not rootView, so the country row and
        // divider must be descendants of balance_layout.
        changeCountryLayout = balanceLayout.findViewById(R.id.layoutChangeCountry);
        changeCountryLayout.setOnClickListener(this);
        changeCountryLayout.setVisibility(View.GONE);

        changeCountryLine = balanceLayout.findViewById(R.id.layoutChangeCountryLine);
        changeCountryLine.setVisibility(View.GONE);

        applyIconTint();

    }

    /**
     * Posts true on the notify_country_change key for any LiveEventBus observers of it. This runs
     * only after the server returns code 0.
     */
    private void notifyCountryChange() {
        LiveEventBus.get("notify_country_change").post(true);
    }

    // 统一为各图标设置皮肤颜色
    private void applyIconTint() {

        // The arrows take imgColor3 and the other icons imgColor1. SRC_ATOP paints the color only
        // where the icon is opaque, so icon shapes keep their transparency.
        arr_premium.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
        imtChangeCountryArrow.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);


        img_premium.setColorFilter(SkinAttribute.imgColor1, PorterDuff.Mode.SRC_ATOP);
        my_profile_phone_bind_img.setColorFilter(SkinAttribute.imgColor1, PorterDuff.Mode.SRC_ATOP);
        my_profile_email_bind_img.setColorFilter(SkinAttribute.imgColor1, PorterDuff.Mode.SRC_ATOP);
        imgCountry.setColorFilter(SkinAttribute.imgColor1, PorterDuff.Mode.SRC_ATOP);

    }


    /**
     * Sends pcc to changeCountry on the io scheduler and handles the reply on the main thread.
     * countryName and countryCode are stored locally only after a code 0 reply. The host activity
     * is captured once up front, so its loading indicator can be hidden and the subscription added
     * to its disposables.
     */
    private void updateCountryCode(final String countryName, final String pcc, final String countryCode) {

        MyProfileActivity activity = (MyProfileActivity) getActivity();
        ApiClient.getMainApi().changeCountry(pcc)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // The reply can arrive after the fragment is detached or the host is
                        // finishing, so UI work is skipped in that case.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (null != activity) activity.showLoading(false);
                        ToastUtils.showToastResId(R.string.network_error);

                    }

                    @Override
                    protected void onData(CommonCode data) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (null != activity) activity.showLoading(false);
                        // Code 12 also arrives here. Only code 0 changed the country, so only it shows
                        // the toast and sends the event.
                        if (data.getCode() == 0) {
                            ToastUtils.showToastResId(R.string.changed);
                            notifyCountryChange();
                            User user = UserManager.getInstance().getUser();
                            if (user != null) {
                                user.setCountryCode(countryCode, countryName);
                                // Saves the updated user as JSON under LAST_AUTH_USER_INFO_1, so
                                // the new country is kept in preferences as well as in memory.
                                PreferenceUtils.putString("LAST_AUTH_USER_INFO_1", new Gson().toJson(user));
                                // Repaints the country row and plan label from the updated user.
                                refreshCountry();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to the activity's disposables lets the request
                        // be disposed with the activity. With no host activity it is not tracked.
                        if (null != activity) activity.disposables.add(d);
                    }
                });
    }

    // ====================================================================
    // PUBLIC OPERATIONS
    // ====================================================================

    public void refreshCountry() {
        // Does nothing while logged out. When isChangeCountryCode is true, it shows the resolved
        // name, the row and its divider; otherwise both are hidden. The plan label is refreshed
        // either way. initViews must have run first, because the text and layout fields are used
        // directly.
        if (UserManager.getInstance().isLoggedIn()) {
            User user = UserManager.getInstance().getUser();
            if (user.isChangeCountryCode()) {
                String countryName = resolveCountryName(user);
                countryText.setText(countryName);
                changeCountryLayout.setVisibility(View.VISIBLE);
                changeCountryLine.setVisibility(View.VISIBLE);
            } else {
                changeCountryLayout.setVisibility(View.GONE);
                changeCountryLine.setVisibility(View.GONE);
            }
            updatePremiumLevel();
        }
    }

    // ====================================================================
    // OVERRIDES Fragment
    // ====================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to request code 100 with result code 20 and non-null data triggers the
        // server update. The extra cn becomes the stored name, pcc is sent to the server, and cc
        // becomes the stored country code.
        if (requestCode == 100 && resultCode == 20 && data != null) {
            String country = data.getStringExtra("cn");
            String pcc = data.getStringExtra("pcc");
            String cc = data.getStringExtra("cc");
            updateCountryCode(country, pcc, cc);
        }
    }

    // ====================================================================
    // INTERFACE View.OnClickListener
    // ====================================================================

    @Override
    public void onClick(View v) {
        // The bind rows open their screens only while the matching value is empty. The plan row
        // always opens the subscribe scene with 0. The country row goes through
        // UiUtils.requireLogin.
        switch (v.getId()) {
            case R.id.my_profile_email_bind:
                String email = UserManager.getInstance().getUser().getEmail();
                if (TextUtils.isEmpty(email)) {
                    Intent bindEmailIntent = new Intent();
                    bindEmailIntent.setClass(getActivity(), BindEmailActivity.class);
                    startActivity(bindEmailIntent);
                }
                break;
            case R.id.my_profile_phone_bind:
                String phone = UserManager.getInstance().getUser().getPhone();
                if (TextUtils.isEmpty(phone)) {
                    Intent bindPhoneIntent = new Intent();
                    bindPhoneIntent.setClass(getActivity(), BindPhoneActivity.class);
                    startActivity(bindPhoneIntent);
                }
                break;

            case R.id.premium_layout:
                SubscriptionManager2.openSubscribeScene(getActivity(), 0);
                break;
            case R.id.layoutChangeCountry:
                // 选择国家/地区
                // start change my country.
                UiUtils.requireLogin(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), CountrySelectActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no container layout parameters are applied
        // to its root. ButterKnife.bind must come before initViews, because applyIconTint uses the
        // bound image views.
        rootView = inflater.inflate(R.layout.balance_layout, null);
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if one was set, then clears the shared country cache, which
        // resolveCountryName reloads when it next misses.
        if (dialog != null) {
            dialog.dismiss();
        }
        CountryInfoDataProvider.getInstance().clear();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so values changed in the bind, subscribe or country screens show
        // when the user returns.
        showBindStatus();
        refreshCountry();
    }

}
