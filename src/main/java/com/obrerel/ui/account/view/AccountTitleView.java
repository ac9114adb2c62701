/*
 * Title bar of the account screen that inflates its layout into itself, shows the fixed account
 * title and finishes the host activity when the back icon is tapped. The context is cast straight
 * to BaseActivity, and the view also fetches the data source of the activity-scoped
 * AccountViewModel.
 */
package com.obrerel.ui.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import account.ui.AccountViewModel;

import com.obrerel.common.base.BaseActivity;
import com.galviza.obrerel.lite.R;

import event.EvtDataObserver;

public class AccountTitleView extends ConstraintLayout implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;

    private BaseActivity activity;

    private EvtDataObserver accountPresenter;

    public AccountTitleView(@NonNull Context context) {
        super(context);
        this.initView(context);
    }

    public AccountTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public AccountTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(@NonNull Context context) {
        this.activity = (BaseActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false and then calling addView keeps the root's XML layout
        // params, resolved against this parent.
        View rootView = inflater.inflate(R.layout.account_title_layout, this, false);
        this.addView(rootView);
        // Must run before setTitle and bindListeners, which dereference the fields it sets.
        this.findViews();
        this.setTitle();

        this.bindListeners();

        this.initViewModel();
    }

    private void setTitle() {

        this.titleText.setText(R.string.account);
    }

    private void bindListeners() {
        this.backButton.setOnClickListener(this);
    }

    private void findViews() {
        this.backButton = this.findViewById(R.id.iv_back);
        this.titleText = this.findViewById(R.id.tv_title);
    }

    private void initViewModel() {
        // The activity as owner returns the same view model instance the host activity and the
        // other account views use.
        AccountViewModel viewModel = new ViewModelProvider(this.activity, new ViewModelProvider.AndroidViewModelFactory(this.activity.getApplication())).get(AccountViewModel.class);
        accountPresenter = viewModel.getDataSource();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the back icon has this listener; any other id is ignored.
        if (v.getId() == R.id.iv_back) {
            this.activity.finish();
        }
    }
}
