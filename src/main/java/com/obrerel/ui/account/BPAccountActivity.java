/*
 * Hosts the account screen. onCreate shows the loading view, gets the activity-scoped
 * AccountViewModel and its EvtDataObserver, and subscribes to a finish event on LiveEventBus. It
 * then defers fragment setup through a decor-view post, which in turn posts initRunnable to
 * mainHandler. initContent hides the loading view, attaches the account fragment (reusing one
 * found by tag) and the play-bar fragment, and asks the view model to refresh. Later resumes
 * refresh again once the account fragment exists, and activity results either reopen the login
 * dialog, refresh the fragment's adapter or close the screen.
 */
package com.obrerel.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import account.ui.AccountFragment;
import account.ui.AccountViewModel;

import app.playbar.PlayBarFragment;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.util.LoginSignupDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import event.EvtDataObserver;

import handler.HandlerProvider;

/**
 * Account screen host. It shows a loading view first and adds the account and play-bar fragments
 * only after the decor view's first post, followed by a second post to mainHandler.
 */
public class BPAccountActivity extends TransBaseActivity {

    private EvtDataObserver accountHelper;

    private final Handler mainHandler = HandlerProvider.getHandler();

    /**
     * Kept in one field so that onDestroy removes the very instance that was posted; a new method
     * reference would not match in removeCallbacks.
     */
    private final Runnable initRunnable = this::initContent;//some component is delay init

    private ViewStub loadingViewStub;
    private View loadingView;

    private AccountViewModel viewModel;
    AccountFragment accountFragment;
    /**
     * Skips the refresh on the first onResume, because initContent already calls refreshAll after
     * the deferred setup.
     */
    private boolean resumedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        loadingViewStub = findViewById(R.id.loading_view_stub);
        // With no window or decor view, the loading view is never shown and initContent is never
        // scheduled, so no fragments are added.
        if (null != getWindow()) {
            View view = getWindow().getDecorView();
            if (null != view) {
                setLoadingVisible(true);
                view.post(this::postInitialization);
            }
        }
        // Runs before the posted initContent can execute, so viewModel is set by the time
        // refreshAll is called there.
        initViewModel();
        observeFinishEvent();
        if (null != accountHelper) accountHelper.resume();
    }

    private void initContent() {

        setLoadingVisible(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A fragment already registered under this tag, for example one restored after recreation,
        // is reused instead of adding a second one.
        AccountFragment existing = (AccountFragment) fragmentManager.findFragmentByTag("BPAccountFragment");
        accountFragment = existing != null ? existing : AccountFragment.newInstance();
        // Adding is skipped once state is saved, because commit() would throw
        // IllegalStateException then.
        if (!fragmentManager.isStateSaved() && fragmentManager.findFragmentByTag("BPAccountFragment") == null) {
            transaction.replace(R.id.fl_content, accountFragment, "BPAccountFragment");
            transaction.commit();
            // Forces the transaction to run now, so the fragment is attached before refreshAll
            // below.
            fragmentManager.executePendingTransactions();
        }
        //PlayBarContainer
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();
        viewModel.refreshAll();
    }

    private void observeFinishEvent() {
        // The String payload is ignored: any post on this key finishes the activity while it is at
        // least started.
        LiveEventBus.get("finish_account_page_key", String.class)
                .observe(this, this::onFinishEvent);
    }

    private void initViewModel(){
        // With the activity as owner, every view that asks the provider with this activity
        // receives this same view model and data source.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(AccountViewModel.class);
        accountHelper = viewModel.getDataSource();
    }

    private void onFinishEvent(String s) {
        finish();
    }

    private void postInitialization() {
        mainHandler.post(initRunnable);
    }


    /**
     * ViewStub.inflate may be called only once, so the first call caches the inflated view and
     * later calls just toggle its visibility.
     */
    public void setLoadingVisible(boolean visible) {
        if (null == loadingView) {
            loadingView = loadingViewStub.inflate();
        }
        if (null != loadingView) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 3 with RESULT_OK reopens the login dialog with 0; request 4 refreshes the
        // fragment's adapter whatever the result; request 5 with RESULT_OK closes the screen;
        // other codes do nothing.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    LoginSignupDialog.show(this, 0);
                }
                break;
            case 4:
                if (null != accountFragment) accountFragment.refreshAdapter();
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mainHandler) {
            // Drops initContent if the activity is destroyed before the posted runnable ran.
            mainHandler.removeCallbacks(initRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumedOnce && getSupportFragmentManager().findFragmentByTag("BPAccountFragment") != null) {
            viewModel.refreshAll();
        }
        resumedOnce = true;
    }
}
