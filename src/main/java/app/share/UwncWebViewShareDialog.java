/*
 * Full-screen dialog that lists share platforms from a web-provided bean in a horizontal
 * RecyclerView and reports results to a FixedItemShareReporter. Call showWithData before show,
 * because both use the tracker it creates. populatePlatforms refills the platform list the adapter
 * was built with and then notifies it. The adapter calls back through the share listener for
 * tracking and through the loading callback to toggle the overlay and close the dialog; tapping
 * the background also closes it.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.StringUtils;
import com.obrerel.model.DialogShareBean;
import com.obrerel.model.UWNCWebViewShareBean;
import com.obrerel.ui.share.DialogShareUWNCWebViewAdapter;
import com.obrerel.ui.share.view.SpacingItemDecoration;
import com.google.android.gms.common.util.CollectionUtils;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.share.report.FixedItemShareReporter;
import skin.SkinManager;

/**
 * UwncWebViewShareDialog
 * 分享弹窗
 */
public class UwncWebViewShareDialog extends ShareBaseDialog implements View.OnClickListener {
    private final ArrayList<UWNCWebViewShareBean.PlatformShareBean> platforms = new ArrayList<>();
    private ConstraintLayout rootView;
    private androidx.recyclerview.widget.RecyclerView shareList;
    private DialogShareUWNCWebViewAdapter adapter;
    private ConstraintLayout loadingView;
    private FixedItemShareReporter tracker;

    public UwncWebViewShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        trackPage = "DEFAULT";
        // initLayout runs in the constructor, so the views and adapter exist before showWithData
        // is called.
        initLayout();
    }

    // 分享回调监听
    private ShareBeanListener createShareListener() {
        return this::trackShare;
    }

    // 加载状态回调
    private ShareDismissListener createLoadingCallback() {
        // showLoading shows the loading overlay; dismiss hides it and closes the dialog only if
        // it is still showing.
        return new ShareDismissListener() {
            @Override
            public void showLoading() {
                if (StringUtils.isNotNull(loadingView)) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void dismiss() {
                if (StringUtils.isNotNull(loadingView)) {
                    loadingView.setVisibility(View.GONE);
                }
                if (isShowing()) {
                    UwncWebViewShareDialog.this.dismiss();
                }
            }
        };
    }

    // 初始化平台数据
    @SuppressLint("NotifyDataSetChanged")
    private void populatePlatforms(UWNCWebViewShareBean websiteShareDTO) {
        String sourceID = websiteShareDTO.getSourceID();
        List<UWNCWebViewShareBean.PlatformShareBean> platformList = websiteShareDTO.getPlatformList();
        // A null or empty platform list returns early and leaves the previous platforms and
        // adapter untouched.
        if (CollectionUtils.isEmpty(platformList)) return;

        platforms.clear();
        for (int i = 0; i < platformList.size(); i++) {
            UWNCWebViewShareBean.PlatformShareBean baseShareDTO = platformList.get(i);
            // Null entries are skipped, and each kept entry is stamped with the bean's source id.
            // For example, three entries with one null give two platforms.
            if (baseShareDTO != null) {
                baseShareDTO.setSourceID(sourceID);
                platforms.add(baseShareDTO);
            }
        }

        if (adapter != null) {
            adapter.refreshShareItems();
            adapter.notifyDataSetChanged();
        }
    }

    private void initLayout() {
        setContentView(R.layout.view_uwnc_webview_share_normal_dialog);
        LoginDialogHelper.setEdgeToEdge(this);
        bindViews();
    }

    private void bindViews() {
        rootView = (ConstraintLayout) findViewById(R.id.rootView);
        shareList = (androidx.recyclerview.widget.RecyclerView) findViewById(R.id.rv_share_top);
        loadingView = (ConstraintLayout) findViewById(R.id.cl_loading);
        ConstraintLayout rootBg = (ConstraintLayout) findViewById(R.id.cl_root_bg);
        // Only the background container gets the click listener, so taps on it close the dialog
        // via onClick.
        rootBg.setOnClickListener(this);
        SkinManager.getInstance().applyBackgroundColor(rootView);

        shareList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new DialogShareUWNCWebViewAdapter(context, this, createShareListener(), createLoadingCallback(), platforms);
        shareList.setAdapter(adapter);
        shareList.addItemDecoration(new SpacingItemDecoration(20.0F, 26.0F));
    }

    private void trackShare(DialogShareBean shareBean) {
        if (shareBean != null) {
            // Stores the bean's tag in the dialog's trackTag and reports it; this relies on
            // showWithData having created the tracker.
            trackTag = shareBean.getTrackTag();
            tracker.onResult("DEFAULT", trackTag);
        }
    }

    public UwncWebViewShareDialog showWithData(UWNCWebViewShareBean websiteShareDTO) {
        // Creates the tracker from the bean's source id and the link type, then fills the list and
        // resets the scroll and loading state. Returns this so show can be chained.
        tracker = new FixedItemShareReporter(websiteShareDTO.getSourceID(), "link");
        populatePlatforms(websiteShareDTO);
        shareList.scrollToPosition(0);
        loadingView.setVisibility(View.GONE);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cl_root_bg) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On each start the window is made full screen with no decor padding and uses the bottom
        // animation.
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AnimBottom);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public void setAdapterListener(ShareCallbackManager registry) {
        // The registry is forwarded only when the adapter exists, which bindViews ensures during
        // construction.
        if (adapter != null) {
            adapter.setChannelRegistry(registry);
        }
    }

    @Override
    public void show() {
        // Shows only when the context is a live BaseActivity; otherwise show does nothing and no
        // ready event is tracked.
        if (context instanceof BaseActivity && isActivityAlive((BaseActivity) context)) {
            super.show();
            tracker.onReady();
        }
    }
}
