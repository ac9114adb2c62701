/*
 * Shows a person's profile screen, picking the person by an owner id or, failing that, a numeric
 * column id read from the launch intent. onCreate reads the extras, installs the play bar and
 * calls loadPeopleInfo for the first page. The request runs on the io scheduler and delivers on
 * the main thread. A first-page result (from == 0) swaps the loading and error views, which are
 * inflated lazily from ViewStubs, and installs either ArtistDetailFragment or
 * OtherProfileFragment, which is remembered in currentFragment. Later pages and their errors are
 * forwarded to that fragment only when it is an OtherProfileFragment. The static launch helpers
 * pack the extras that onCreate reads back, and the permission dialog, the permission results and
 * the activity results all feed one shared callback.
 */
package com.obrerel.ui.artist.activity;

import permission.PermissionRequester;
import permission.PhonePermissionTipDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.artist.ArtistDetailFragment;
import app.artist.OtherProfileFragment;
import app.ads.InterstitialAdManager;
import app.core.BaseAdFragment;
import io.reactivex.disposables.Disposable;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

public class ArtistsDetailActivity extends TransBaseActivity implements View.OnClickListener {

    /**
     * Stub for the loading indicator; loadingView stays null until setLoadingVisible first
     * inflates it.
     */
    private ViewStub loadingStub;
    private View loadingView;
    private ViewStub errorStub;
    private View errorView;
    /**
     * Page size sent with every people-info request, whether first page or later.
     */
    int pageSize = 12;
    private String ownerId;
    /**
     * Stays 0 when an owner id was supplied, when no colID extra exists, or when the extra is not
     * an integer.
     */
    private int colId;
    private int position = 0;
    private String tabName;
    /**
     * Starts as the intent action and may be rewritten to "BUZZ_MODEL" by showPeopleFragment; the
     * rewritten value then persists for later loads.
     */
    private String action;
    private String rcmdEngine;
    private String rcmdEngineVersion;
    private FrameLayout titleLayout;

    /**
     * Fragment installed by the latest first-page load; paging results and paging errors are
     * routed to it, and it is cleared in onDestroy.
     */
    BaseAdFragment currentFragment;

    /**
     * Shared by the dialog request, onRequestPermissionsResult and onActivityResult, which pass
     * stage values 1, 2 and 3 respectively to PermissionRequester.
     */
    private final PermissionRequester.PermissionCallback permissionCallback2 = new PermissionRequester.PermissionCallback() {
        @Override
        public void onRationaleNeeded(String permission, int index) {
            PermissionUtils.openAppPermissionSettings(ArtistsDetailActivity.this, index);
        }

        @Override
        public void onPermissionChecked(String permission, int index, int status, boolean flag) {
            // When flag is true, nothing is done. Status 1 opens the settings page only if a flag
            // was stored for this permission, and status 2 stores that flag.
            if (flag) return;
            if (status == 1 && PermissionUtils.isStoredFlag(permission)) {
                PermissionUtils.openAppPermissionSettings(ArtistsDetailActivity.this, index);
            } else if (status == 2) {
                PermissionUtils.saveBooleanFlag(permission, true);
            }
        }
    };

    /**
     * Retry from the error view hides it, shows loading and reloads the first page with no cursor,
     * just as onCreate does.
     */
    private void onErrorRetry(View v) {
        this.errorView.setVisibility(View.INVISIBLE);
        setLoadingVisible(true);
        loadPeopleInfo(0, null);
    }

    /**
     * When from is 0, a new fragment replaces frameMain: ArtistDetailFragment if the result
     * carries artist info, otherwise OtherProfileFragment. For later pages, only an
     * OtherProfileFragment receives the data, so an ArtistDetailFragment gets no paged results.
     */
    private void showPeopleFragment(PeopleInfoBean result, int from, String cursor) {
        BaseAdFragment fragment;
        if (from == 0) {
            if (result.getArtistInfo() != null) {
                ArtistDetailFragment profileFragment = new ArtistDetailFragment();
                profileFragment.setPeopleInfo(result);
                profileFragment.setInitialTab(position);
                profileFragment.setSource(tabName);
                fragment = currentFragment = profileFragment;
            } else {
                OtherProfileFragment profileFragment = new OtherProfileFragment();
                profileFragment.setPeopleInfo(result);
                Bundle bundle = new Bundle();
                // Example: tab "buzz" with no intent action sets action to "BUZZ_MODEL"; an
                // explicit intent action is kept unchanged.
                if (TextUtils.isEmpty(action) && "buzz".equals(tabName)) {
                    action = "BUZZ_MODEL";
                }
                bundle.putString("action", action);
                profileFragment.setArguments(bundle);
                fragment = currentFragment = profileFragment;
            }
            // commitAllowingStateLoss is used because the network result can arrive after the
            // state is saved, and a plain commit would throw IllegalStateException there.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameMain, fragment)
                    .commitAllowingStateLoss();
            return;
        }
        if (null != currentFragment && currentFragment instanceof OtherProfileFragment) {
            ((OtherProfileFragment) currentFragment).refreshPeopleInfo(result, from, cursor);
        }
    }

    /**
     * The retry listener is attached once, when the stub is first inflated. The title bar is shown
     * or hidden together with the error view.
     */
    private void showErrorView(boolean visible) {
        if (this.errorView == null) {
            this.errorView = this.errorStub.inflate();
            this.errorView.setOnClickListener(this::onErrorRetry);
        }
        this.setTitleBarVisible(visible);
        if (visible) {
            this.errorView.setVisibility(View.VISIBLE);
        } else {
            this.errorView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only the back button and its background follow the flag; the more, comment, share and title
     * views are hidden in every case.
     */
    private void setTitleBarVisible(boolean visible) {
        int code = View.GONE;
        if (visible) {
            code = View.VISIBLE;
        }
        ImageButton back = this.findViewById(R.id.btn_back);
        back.setVisibility(code);
        back.setOnClickListener(this);
        this.findViewById(R.id.back_bg).setVisibility(code);
        this.findViewById(R.id.more_bg).setVisibility(View.GONE);
        this.findViewById(R.id.iv_comment).setVisibility(View.GONE);
        this.findViewById(R.id.share_bg).setVisibility(View.GONE);
        this.findViewById(R.id.bt_share).setVisibility(View.GONE);
        this.findViewById(R.id.title_text).setVisibility(View.GONE);
    }

    @Override
    public void onAfterResume() {
        super.onAfterResume();
        // The value from getAppStyle is applied as the title layout's top margin each time the
        // screen resumes.
        int safeAreaTop = MusicApplication.getInstance().getAppStyle();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.layoutTitle).getLayoutParams();
        lp.topMargin = safeAreaTop;
    }

    /**
     * The bundle keys must match those read in onCreate. The action string becomes the intent
     * action, and evt is stored as a Serializable.
     */
    private static void launchIntent(Context context, String colID, String owner, String rcmdEngine, String rcmdEngineVersion, String tabName, int position, SourceEvtData evt, String action, int outer) {
        Bundle bundle = new Bundle();
        bundle.putString("colID", colID);
        bundle.putString("owner", owner);
        bundle.putString("rcmdEngine", rcmdEngine);
        bundle.putString("rcmdEngineVersion", rcmdEngineVersion);
        bundle.putString("tab", tabName);
        bundle.putInt("position", position);
        bundle.putInt("type", outer);
        bundle.putSerializable("SOURCE_EVTDATA_KEY", evt);
        Intent intent = new Intent(context, ArtistsDetailActivity.class);
        intent.setAction(action);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void launch(Context context, String colID, SourceEvtData evt, int position) {
        launchIntent(context, colID, null, null, null, null, position, evt, null, 0);
    }

    /**
     * An interstitial is triggered unless the first flag is true. Example: launchAndTrack(ctx, id,
     * evt) triggers it, while launchAndTrack(ctx, id, evt, true) does not. The activity is started
     * in either case.
     */
    public static void launchAndTrack(Context context, String colID, SourceEvtData evt, boolean... flags) {
        launch(context, colID, evt, 0);
        if (null == flags || flags.length == 0 || !flags[0]) {
            InterstitialAdManager.getInstance().triggerInterstitial(13);
        }
    }

    public static void launchWithRcmd(Context context, String colID, String rcmdEngine, String rcmdEngineVersion, SourceEvtData evt) {
        launchWithRcmdEngine(context, colID, rcmdEngine, rcmdEngineVersion, evt, 0);
    }

    /**
     * Unlike launchAndTrack, this always triggers the interstitial after starting the activity.
     */
    public static void launchWithRcmdEngine(Context context, String colID, String rcmdEngine, String rcmdEngineVersion, SourceEvtData evt, int outer) {
        launchIntent(context, colID, null, rcmdEngine, rcmdEngineVersion, null, 0, evt, null, outer);
        InterstitialAdManager.getInstance().triggerInterstitial(13);
    }

    /**
     * Because the owner is set, onCreate skips parsing colID and colId stays 0.
     */
    public static void launchWithOwner(Context context, String owner, SourceEvtData evt) {
        launchIntent(context, null, owner, null, null, null, 0, evt, null, 0);
    }

    /**
     * Returns without a dialog when PermissionUtils.hasNotificationPermission reports true.
     * Otherwise the tip dialog's allow button starts a stage-1 request through the shared
     * callback.
     */
    public void checkPhonePermission() {
        if (PermissionUtils.hasNotificationPermission(this)) return;
        new PhonePermissionTipDialog().configure(714, R.string.phone_permission_dialog_tip_artist, new PhonePermissionTipDialog.TipActionListener() {
            @Override
            public void onAllowClicked(int token) {
                PermissionRequester.requestPermission(ArtistsDetailActivity.this, token, 1, permissionCallback2);
            }
        }).show(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.createShareManagerDelayed();
        setContentView(R.layout.other_profile_layout);

        this.loadingStub = findViewById(R.id.loading_progressbar_stub);
        this.errorStub = findViewById(R.id.error_layout_stub);
        this.titleLayout = findViewById(R.id.layoutTitle);
        this.ownerId = getIntent().getStringExtra("owner");
        this.position = getIntent().getIntExtra("position", 0);
        this.tabName = getIntent().getStringExtra("tab");
        String colID = getIntent().getStringExtra("colID");
        this.rcmdEngine = getIntent().getStringExtra("rcmdEngine");
        this.rcmdEngineVersion = getIntent().getStringExtra("rcmdEngineVersion");
        // colID is parsed only when no owner id exists. A parse failure is swallowed, so "abc"
        // leaves colId at 0.
        if (TextUtils.isEmpty(ownerId) && !TextUtils.isEmpty(colID)) {
            try {
                this.colId = Integer.parseInt(colID);
            } catch (Exception ignored) {
            }
        }
        // The action must be read before the first load, because showPeopleFragment reads it when
        // it builds the OtherProfileFragment arguments.
        this.action = getIntent().getAction();
        this.setTitleBarVisible(true);
        PlayBarFragment fragment = PlayBarFragment.newInstance(true);
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_play_ctrl_bar, fragment, "PlayCtrlBarFragment")
                .commit();
        this.loadPeopleInfo(0, null);
        // pendingFlag is inherited; the notification dialog is shown only when it is false.
        if (!pendingFlag) {
            AppUtils2.showNotificationDialog(this, MusicApplication.getInstance().isAttached());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentFragment = null;
    }

    @Override
    public void onRequestPermissionsResult(int token, String[] permissions, int[] results) {
        // Each permission result is passed back to the shared callback with stage 2.
        super.onRequestPermissionsResult(token, permissions, results);
        PermissionRequester.requestPermission(this, token, 2, permissionCallback2);
    }

    public void setLoadingVisible(boolean visible) {
        if (this.loadingView == null) {
            this.loadingView = this.loadingStub.inflate();
        }

        if (visible) {
            this.loadingView.setVisibility(View.VISIBLE);
        } else {
            this.loadingView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * On a paging failure, only an OtherProfileFragment is told to refresh its tabs for the failed
     * cursor.
     */
    public void notifyFragmentError(String cursor) {
        if (null != currentFragment && currentFragment instanceof OtherProfileFragment) {
            ((OtherProfileFragment) currentFragment).refreshTabs(cursor);
        }
    }

    /**
     * from == 0 means a first-page load: it shows loading and, on failure, the full error view.
     * Any other value is a paging load that reports to currentFragment instead.
     */
    public void loadPeopleInfo(final int from, final String cursor) {
        if (from == 0) {
            this.setLoadingVisible(true);
        }
        EvtData evt = new EvtData();
        if (getSourceData() != null) {
            evt.setVisitSource(getSourceData().getVisitSource());
            evt.setKeyword(getSourceData().getKeyword());
        } else {
            evt.setVisitSource("Other");
        }
        if (!TextUtils.isEmpty(rcmdEngine)) {
            evt.setRcmdEngine(rcmdEngine);
        }
        if (!TextUtils.isEmpty(rcmdEngineVersion)) {
            evt.setRcmdEngineVersion(rcmdEngineVersion);
        }

        // The tracking JSON is encoded only when no cursor is given. Example: the first load
        // (cursor null) sends the encoded source data, while a load with cursor "abc" sends null.
        String enc = TextUtils.isEmpty(cursor) ? ContentCodec.encode(evt.toJson()) : null;
        ApiClient.getMainApi().getPeopleInfo(ownerId, colId, from, pageSize, cursor, enc)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<PeopleInfoBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Results that arrive after the activity starts finishing are dropped, so
                        // no views or fragments are touched.
                        if (ArtistsDetailActivity.this.isFinishing()) return;
                        if (from == 0) {
                            setLoadingVisible(false);
                            showErrorView(true);
                            // The alarm carries colId, which is 0 for owner-based launches.
                            if (e.getCode() == 2) {
                                EvlEventFactory.sendErrorAlarm(3, colId, "COL");
                            }
                        } else {
                            notifyFragmentError(cursor);
                            // Paging failures with code 2 are silent; other codes show their
                            // description as a toast.
                            if (2 != e.getCode()) {
                                ToastUtils.postToastText(e.getDesc());
                            }
                        }
                    }

                    @Override
                    protected void onData(PeopleInfoBean result) {
                        if (ArtistsDetailActivity.this.isFinishing()) return;
                        if (from == 0) {
                            setLoadingVisible(false);
                            showErrorView(false);
                        }
                        showPeopleFragment(result, from, cursor);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is added to the inherited disposables collection.
                        disposables.add(d);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 202 refreshes songs only when an ArtistDetailFragment is showing. Every
        // activity result, whatever its code, is still forwarded to the shared permission callback
        // with stage 3.
        if (requestCode == 202) {
            if (this.currentFragment instanceof ArtistDetailFragment) {
                ((ArtistDetailFragment) this.currentFragment).refreshSongs();
            }
        }
        PermissionRequester.requestPermission(this, requestCode, 3, permissionCallback2);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            ArtistsDetailActivity.this.finish();
        }
    }
}
