/*
 * Subscription card of the account screen: a Banner pages a SubscribeAdapter over one shared list
 * whose first entry is a local default item, followed by items delivered through the
 * AccountViewModel's subscribe live data. It also observes the view model's flag live data to
 * rebuild the expiry text. As a lifecycle observer of BPAccountActivity, it re-reads UserManager
 * on each resume to label the button "renew" or "subscribe". Tapping the button or top area opens
 * the subscribe scene, sends a click event and pauses the data source.
 */
package com.obrerel.ui.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import account.ui.AccountViewModel;

import app.evl.tracking.EvlTracker;
import app.subscribe.SubscribeAdapter;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.bean.SubscribeObj;
import com.obrerel.model.bean.SubscribeObj.SubscribeBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.account.view.banner.Banner;
import com.galviza.obrerel.lite.R;

import event.EvtDataObserver;

import java.util.ArrayList;
import java.util.List;

public class SubscribeView extends ConstraintLayout implements View.OnClickListener, DefaultLifecycleObserver {

    private Banner banner;
    private TextView descText;
    private TextView subscribeButton;
    private SubscribeAdapter adapter;
    /**
     * The very list handed to the adapter; it is created once and then only cleared and refilled,
     * so the adapter sees changes after notifyDataSetChanged.
     */
    private List<SubscribeBean> subscribeBeans;

    private BaseActivity activity;

    private EvtDataObserver accountPresenter;

    public SubscribeView(@NonNull Context context) {
        super(context);
        this.initView(context);
    }

    public SubscribeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public SubscribeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    /**
     * Marks every non-null loaded item with type 1, which separates it from the default item of
     * type 0.
     */
    private void setAllSubscribeType(List<SubscribeBean> data) {
        for (int i = 0; i < data.size(); i++) {
            SubscribeBean bean = data.get(i);
            if (bean != null) {
                bean.setSubscribeType(1);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onSubscribeLoaded(SubscribeObj obj) {
        List<SubscribeBean> data = obj.getData();
        // Null data leaves the current list untouched.
        if (data == null || subscribeBeans == null) return;
        setAllSubscribeType(data);
        subscribeBeans.clear();
        this.addDefaultSubscribeItem();
        // Example: three loaded items give a list of four, with the default item at 0 and the
        // loaded ones at 1 to 3.
        subscribeBeans.addAll(data);
        try {
            // Jumps without animation to position 1, the first loaded item; any exception from the
            // banner is swallowed so the adapter is still notified.
            this.banner.setCurrentItem(1, false);
            this.banner.setLoopTime(1000);
        } catch (Exception ignored) {

        }
        this.adapter.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    private void initView(@NonNull Context context) {
        this.activity = (BaseActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_account_subscribe, this, false);
        this.addView(rootView);
        // findViews also builds the banner and adapter, so it must come before initViewModel,
        // whose observers use both.
        this.findViews();
        this.initPlaceholder();
        this.initViewModel();
    }

    /**
     * The adapter starts over a list holding only the default item; auto loop is turned off only
     * when an activity is present.
     */
    private void setupBanner() {
        this.addDefaultSubscribeItem();
        if (null != this.banner) {
            this.adapter = new SubscribeAdapter(this.activity, this.subscribeBeans, this.banner.getViewPager2());
            this.banner.setAdapter(this.adapter);
            if (null != this.activity) {
                this.banner.addLifecycleObserver(this.activity);
                this.banner.setOrientation(1);
                this.banner.setAutoLoop(false);
            }
        }
    }

    private void initPlaceholder() {
    }

    /**
     * Creates the list on first use and then resets it to the single default item (empty cover,
     * type 0).
     */
    private void addDefaultSubscribeItem() {
        if (this.subscribeBeans == null) {
            this.subscribeBeans = new ArrayList<>();
        }
        this.subscribeBeans.clear();
        SubscribeBean bean = new SubscribeBean();
        bean.setTitle(this.activity.getString(R.string.account_subscribe_right));
        bean.setCover("");
        bean.setSubscribeType(0);
        this.subscribeBeans.add(bean);
    }

    private void findViews() {
        this.banner = this.findViewById(R.id.banner);
        this.descText = this.findViewById(R.id.tv_desc);
        this.subscribeButton = this.findViewById(R.id.tv_subscribe);
        ConstraintLayout topLayout = this.findViewById(R.id.cl_top);

        this.subscribeButton.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        this.setupBanner();
        this.updateDescription();
    }

    private void initViewModel() {
        AccountViewModel accountViewModel = new ViewModelProvider(activity, new ViewModelProvider.AndroidViewModelFactory(activity.getApplication()))
                .get(AccountViewModel.class);
        // Both observers follow the activity's lifecycle, not this view's, so they stay active for
        // as long as the activity lives.
        accountViewModel.getSubscribeLiveData().observe(this.activity, this::onSubscribeResult);
        accountViewModel.getFlagLiveData().observe(this.activity, this::onPremiumChanged);
        BaseActivity activity = this.activity;
        if (activity instanceof BPAccountActivity) {
            ((BPAccountActivity) activity).getLifecycle().addObserver(this);
        }
        this.accountPresenter = accountViewModel.getDataSource();
    }

    private void onSubscribeResult(SubscribeObj obj) {
        if (obj != null) {
            StringBuilder logText = new StringBuilder().append("subscribeList.size():");
            logText.append(obj.toString());
            this.onSubscribeLoaded(obj);
        }
    }

    private void onPremiumChanged(final Boolean flag) {
        // The Boolean value is ignored; any flag change just rebuilds the description.
        this.updateDescription();
    }

    public void updateDescription() {
        SubscriptionManager subscriptionManager = UserManager.getInstance().getSubscription();
        if (subscriptionManager != null) {
            String descText = subscriptionManager.getExpiryMessage(this.activity);
            if (!TextUtils.isEmpty(descText)) {
                // Example: "Plan ends\nsoon." has its newline at 9 and its last period at 14, so
                // the bold span covers [9,14): the newline and "soon", but not the period.
                int start = descText.indexOf('\n');
                int end = descText.lastIndexOf(".");
                SpannableString spannableString = new SpannableString(descText);
                // A newline at index 0 or no period after the newline leaves the text unstyled.
                if (start > 0 && end > start) {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                this.descText.setText(spannableString);
            } else {
                // Used both when the message is empty and when there is no subscription manager.
                this.descText.setText("Premium audio quality");
            }
        } else {
            this.descText.setText("Premium audio quality");
        }

    }

    /**
     * True shows the renew text and false the subscribe text.
     */
    public void updateSubscribeButton(boolean hasSubscription) {
        if (hasSubscription) {
            this.subscribeButton.setText(getResources().getString(R.string.renew_now));
        } else {
            this.subscribeButton.setText(getResources().getString(R.string.subscribe_now));
        }
    }

    public void refreshButtonFromState() {
        boolean hasSubscription = UserManager.getInstance().hasSubscription();

        this.updateSubscribeButton(hasSubscription);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_subscribe:
            case R.id.cl_top:
                SubscriptionManager2.openSubscribeScene(this.activity, 0);
                EvtData data = new EvtData();
                data.setNetworkState();
                EvlTracker.getInstance().sendEvent(EvlEventFactory.buildClickEventWithData("RN_ACCOUNT_CLICK", data));
                if (accountPresenter != null) {
                    accountPresenter.pause();
                }
                break;
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Re-reads hasSubscription on every resume of a BPAccountActivity host.
        this.refreshButtonFromState();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs each time the card is detached; adapter is the one created in setupBanner.
        adapter.scrollToCurrentItem();
    }

}
