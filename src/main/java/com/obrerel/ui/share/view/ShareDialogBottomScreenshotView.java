/*
 * Bottom panel for sharing a screenshot: a horizontal list of share targets backed by
 * DialogShareScreenshotAdapter, which slides in and out with animations. Unlike the template
 * panel, show and hide may be called off the main thread. The animation is then posted to this
 * view's message queue, while the visible flag flips immediately. setupAdapter must run before
 * setTrackTemplate, which refreshes the adapter.
 */
package com.obrerel.ui.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareBaseDialog;
import app.share.ShareBeanListener;
import app.share.ShareCallbackManager;
import app.share.ShareViewProvider;

import com.obrerel.ui.share.DialogShareScreenshotAdapter;
import com.obrerel.ui.share.control.ShareContent;
import com.jeremyliao.liveeventbus.utils.ThreadUtils;
import com.galviza.obrerel.lite.R;

import skin.SkinManager;

public class ShareDialogBottomScreenshotView extends ConstraintLayout {
    private ConstraintLayout rootLayout;
    private DialogShareScreenshotAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private Animation showAnim;
    private Animation hideAnim;
    /**
     * Starts true, so the panel counts as shown and show does nothing until hide has run.
     */
    private boolean visible = true;

    public ShareDialogBottomScreenshotView(Context context) {
        super(context);
        initView(context);
    }

    public ShareDialogBottomScreenshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareDialogBottomScreenshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        rootLayout = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.view_share_dialog_screenshot_bottom, this, false);
        this.context = context;
        addView(rootLayout);
        findViews();
    }

    private void findViews() {
        // Points rootLayout at the view whose id is rootView. hide sets that view to GONE, and the
        // show animation sets it back to VISIBLE.
        rootLayout = findViewById(R.id.rootView);
        recyclerView = findViewById(R.id.rv_share);
        SkinManager.getInstance().applyBackgroundColor(rootLayout);
    }

    /***
     * @param listener ShareBaseDialog
     * @param shareContent ShareContent
     * @param adapter ShareCallbackManager
     */
    public void setupAdapter(Context context, ShareBaseDialog listener, ShareContent shareContent,
                             ShareCallbackManager adapter,
                             ShareBeanListener shareListener,
                             String pageFrom,
                             ShareViewProvider shareViewProvider) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        this.adapter = new DialogShareScreenshotAdapter(context, listener, shareContent, adapter, shareListener, shareViewProvider, pageFrom);
        recyclerView.setAdapter(this.adapter);
        // Each call creates a new adapter and adds another decoration, so repeated calls stack the
        // spacing.
        recyclerView.addItemDecoration(new SpacingItemDecoration(20, 30));
    }

    public void show() {
        if (visible) {
            return;
        }
        if (hideAnim == null) {
            hideAnim = AnimationUtils.loadAnimation(context, R.anim.share_bottom_in);
        }
        hideAnim.setFillAfter(true);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Animations are started on the main thread; from any other thread the start is posted to
        // this view's message queue.
        if (ThreadUtils.isMainThread()) {
            startHideAnimation();
        } else {
            post(this::startHideAnimation);
        }
        // Set before a posted animation has begun, so callers see the new state at once and
        // repeated calls are ignored.
        visible = true;
    }

    private void startHideAnimation() {
        startAnimation(hideAnim);
    }

    public void hide() {
        if (!visible) {
            return;
        }
        if (showAnim == null) {
            showAnim = AnimationUtils.loadAnimation(context, R.anim.share_bottom_out);
        }
        showAnim.setFillAfter(true);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The root is hidden only when the slide-out finishes; this panel sends no dismiss
                // callback.
                rootLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (ThreadUtils.isMainThread()) {
            startShowAnimation();
        } else {
            post(this::startShowAnimation);
        }
        visible = false;
    }

    private void startShowAnimation() {
        startAnimation(showAnim);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTrackTemplate() {
        // Requires setupAdapter to have run first, since adapter stays null until then.
        adapter.refresh();
    }
}
