/*
 * Bottom sheet of share targets shown as up to three horizontal lists. setupShareLists fills each
 * list with its own adapter and a selection callback that runs the caller's action and reports the
 * chosen target's tag. The bottom list is hidden and left empty when hideBottomRow is set.
 * setupShareLists must run before show(), which signals the tracker.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionCallback;
import app.listener.ResultListener;
import app.share.report.DefaultShareReporter;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.DialogShareBean;
import com.obrerel.ui.share.DialogShareNormalAdapter;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.ui.share.view.SpacingItemDecoration;
import com.galviza.obrerel.lite.R;
import skin.SkinManager;

import java.util.List;

public class ShareNormalDialog extends ShareBaseDialog implements View.OnClickListener {

    private ConstraintLayout rootLayout;
    private RecyclerView topList;
    private RecyclerView middleList;
    private RecyclerView bottomList;
    private ResultListener shareTracker;
    /**
     * When true, the bottom list is GONE from the start and setupShareLists gives it no adapter.
     */
    private final boolean hideBottomRow;

    public ShareNormalDialog(@NonNull Context context, int themeResId, boolean hideBottomRow) {
        super(context, themeResId);
        this.hideBottomRow = hideBottomRow;
        trackPage = "DEFAULT";

        initContent(hideBottomRow);
    }

    /**
     * Each list gets its own wrapper around the same caller callback, so a selection in any list
     * goes through onBeanSelected.
     */
    private ShareBeanListener bindBeanCallback(ActionCallback callback) {
        return bean -> onBeanSelected(callback, bean);
    }

    private void initContent(boolean isHideBottom) {
        setContentView(R.layout.view_share_normal_dialog);
        // Applies edge-to-edge before the views are looked up, as soon as the content view is set.
        LoginDialogHelper.setEdgeToEdge(this);
        initViews(isHideBottom);
    }

    private void initViews(boolean isHideBottom) {
        rootLayout = findViewById(R.id.rootView);
        topList = findViewById(R.id.rv_share_top);
        middleList = findViewById(R.id.rv_share_middle);
        bottomList = findViewById(R.id.rv_share_bottom);
        // cl_root_bg is the tappable backdrop; onClick dismisses the dialog for it.
        findViewById(R.id.cl_root_bg).setOnClickListener(this);

        if (isHideBottom) {
            bottomList.setVisibility(View.GONE);
        } else {
            bottomList.setVisibility(View.VISIBLE);
        }

        SkinManager.getInstance().applyBackgroundColor(rootLayout);
    }

    /**
     * A null bean is ignored. Otherwise the caller's action runs first, then the bean's tag
     * becomes trackTag and is reported under the DEFAULT page. shareTracker must already be set by
     * setupShareLists.
     */
    private void onBeanSelected(ActionCallback callback, DialogShareBean bean) {
        if (bean != null) {
            callback.onAction(bean);
            trackTag = bean.getTrackTag();
            shareTracker.onResult("DEFAULT", trackTag);
        }
    }


    public void setupShareLists(Activity activity,
                                ShareContent content,
                                ShareCallbackManager shareCallbackManager,
                                ActionCallback callback,
                                String shareResPath) {
        // The reporter is created here, so both show() and any selection depend on this method
        // having run.
        shareTracker = new DefaultShareReporter(content);
        topList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The top, middle and bottom lists pass row values 2, 3 and 4 to their adapters. Only the
        // middle adapter also gets the top adapter's items; the others get null.
        DialogShareNormalAdapter topAdapter = new DialogShareNormalAdapter(activity, this,
                content,
                shareCallbackManager, bindBeanCallback(callback), shareResPath, 2, null);
        topList.setAdapter(topAdapter);
        topList.addItemDecoration(new SpacingItemDecoration(20f, 26f));

        // Built after the top adapter, because it takes that adapter's items as its last argument.
        middleList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        List<DialogShareBean> existItems = topAdapter.getItems();
        middleList.setAdapter(new DialogShareNormalAdapter(activity, this, content,
                shareCallbackManager, bindBeanCallback(callback), shareResPath, 3, existItems));
        middleList.addItemDecoration(new SpacingItemDecoration(20f, 26f));

        if (!hideBottomRow) {
            bottomList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            bottomList.setAdapter(new DialogShareNormalAdapter(activity, this, content,
                    shareCallbackManager, bindBeanCallback(callback), shareResPath, 4, null));
            bottomList.addItemDecoration(new SpacingItemDecoration(20f, 26f));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cl_root_bg) {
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
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {//         该回调响应函数内，设置拖入动画
            dialogWindow.setWindowAnimations(R.style.AnimBottom);
            // The window fills the screen with no decor padding, so the layout's own backdrop
            // covers the whole area.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void show() {
        // The dialog is shown before the tracker is told it is ready.
        super.show();
        shareTracker.onReady();
    }
}
