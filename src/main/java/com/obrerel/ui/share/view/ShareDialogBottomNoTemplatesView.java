/*
 * Bottom panel of a share dialog that lists share targets in a horizontal list, with a template
 * list that this layout keeps hidden. bind creates a DialogShareAdapter for the targets and a
 * TemplateShareAdapter holding the default template, then selects position 0 as the default. That
 * selection reports the templates to the TemplateListener and resets the target list. show and
 * hide slide the panel in and out and flip the visible flag at once. When the hide animation ends,
 * the panel is set to GONE and ShareDismissListener2 is told. bind must run before any selection,
 * because the adapters are created there.
 */
package com.obrerel.ui.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareBaseDialog;
import app.share.ShareBeanListener;
import app.share.ShareCallbackManager;
import app.share.ShareDismissListener2;
import app.share.ShareViewProvider;
import app.share.TemplateListener;

import com.obrerel.model.ShareTemplate;
import com.obrerel.ui.share.DialogShareAdapter;
import com.obrerel.ui.share.TemplateShareAdapter;
import com.obrerel.ui.share.control.ShareContent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;

import skin.SkinManager;

public class ShareDialogBottomNoTemplatesView extends ConstraintLayout implements View.OnClickListener {
    private ConstraintLayout rootLayout;
    private RecyclerView shareList;
    private RecyclerView templateList;
    private Context context;
    private DialogShareAdapter dialogAdapter;
    private TemplateShareAdapter templateAdapter;
    /**
     * Created lazily by addDefaultTemplate and handed to templateAdapter, so the flags set in
     * updateSelection appear on the next adapter refresh.
     */
    private ArrayList<ShareTemplate> templates;
    /**
     * Loaded on the first hide and reused after that; it holds share_bottom_out.
     */
    private Animation showAnim;
    /**
     * Loaded on the first show and reused after that; it holds share_bottom_in, the animation that
     * show plays.
     */
    private Animation hideAnim;
    /**
     * Starts true, so show does nothing until hide has run once.
     */
    private boolean visible = true;
    private ShareDismissListener2 templateListener;
    private TemplateListener callback;
    private ShareContent shareContent;
    private int defaultIndex;
    private TextView chooseTemplatesView;

    public ShareDialogBottomNoTemplatesView(Context context) {
        super(context);
        initView(context);
    }

    public ShareDialogBottomNoTemplatesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareDialogBottomNoTemplatesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void selectItem(TemplateListener listener, DialogShareAdapter dialogAdapter, int position, boolean isDefault) {
        updateSelection(position);
        listener.onTemplatesLoaded(position, templates, isDefault);
        templateAdapter.notifyDataSetChanged();
        dialogAdapter.resetList(position);
    }

    private void initView(Context context) {
        // Inflated with attachToRoot false, then added explicitly, so the cast gets the layout
        // root.
        rootLayout = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.view_share_dialog_bottom_no_templates, this, false);
        this.context = context;
        addView(rootLayout);
        findViews();
    }

    private void addDefaultTemplate() {
        if (null == templates) {
            templates = new ArrayList<>();
        }
        // Appends on every call, so calling bind twice leaves two default entries.
        templates.add(new ShareTemplate(getContext().getString(R.string.share_default),
                true, R.drawable.icon_default_share, "DEFAULT"));
    }

    private void findViews() {
        TextView hideView = findViewById(R.id.tv_hide);
        // Replaces the inflated root reference with the view whose id is rootView; show and hide
        // change that view's visibility.
        rootLayout = findViewById(R.id.rootView);
        shareList = findViewById(R.id.rv_share);
        templateList = findViewById(R.id.rv_templates);
        chooseTemplatesView = findViewById(R.id.tv_choose_templates);
        // The template row and its label are hidden, so no template can be picked here; only the
        // default selected in bind applies.
        templateList.setVisibility(GONE);
        chooseTemplatesView.setVisibility(GONE);
        hideView.setOnClickListener(this);
        SkinManager.getInstance().applyBackgroundColor(rootLayout);
    }

    /**
     * @param listener     ShareBaseDialog
     * @param shareContent ShareContent
     * @param adapter      ShareCallbackManager
     */
    public void bind(Context context, ShareBaseDialog listener,
                     ShareContent shareContent,
                     ShareCallbackManager adapter,
                     ShareBeanListener shareListener,
                     String pageFrom,
                     TemplateListener callback,
                     ShareDismissListener2 templateListener,
                     ShareViewProvider shareViewProvider,
                     int index) {
        this.templateListener = templateListener;
        this.callback = callback;
        this.defaultIndex = index;
        this.shareContent = shareContent;

        shareList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        dialogAdapter = new DialogShareAdapter(context, listener, shareContent,
                adapter, shareListener, shareViewProvider, pageFrom);
        shareList.setAdapter(dialogAdapter);
        // Each bind call adds another decoration, so calling bind again stacks the spacing.
        shareList.addItemDecoration(new SpacingItemDecoration(20, 30));

        addDefaultTemplate();
        templateList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Built after addDefaultTemplate, so the list already holds the default entry at position
        // 0.
        templateAdapter = new TemplateShareAdapter(R.layout.item_share_templates, templates, shareContent);
        templateList.setAdapter(templateAdapter);
        templateList.addItemDecoration(new SpacingItemDecoration(16, 26));
        templateAdapter.setOnItemClickListener((quickAdapter, view, position) -> {
            onTemplateClick(callback, quickAdapter, view, position);
        });

        // Selects the default entry with isDefault true, so the callback and the target list are
        // set up before any click.
        selectItem(callback, dialogAdapter, 0, true);
    }

    private void onTemplateClick(TemplateListener callback, BaseQuickAdapter adapter, View view, int position) {
        // Clicks take the same path with isDefault false, and use the dialogAdapter field rather
        // than the adapter that was clicked.
        selectItem(callback, dialogAdapter, position, false);
    }

    private void updateSelection(int position) {
        if (null == templates) {
            return;
        }
        // When position is in range, exactly one non-null template ends up selected; a position
        // out of range clears every flag.
        for (int i = 0; i < templates.size(); i++) {
            ShareTemplate template = templates.get(i);
            if (null == template) {
                continue;
            }
            template.setSelected(position == i);
        }
    }

    /**
     * The animation runs on this whole view, while visibility changes on rootLayout. rootLayout is
     * made visible as the animation starts, so the slide-in can be seen.
     */
    public void show() {
        if (visible) {
            return;
        }
        if (hideAnim == null) {
            hideAnim = AnimationUtils.loadAnimation(context, R.anim.share_bottom_in);
        }
        // fillAfter keeps the last frame of the animation applied after it ends.
        hideAnim.setFillAfter(true);
        // A new listener replaces the previous one on every call.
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
        startAnimation(hideAnim);
        // visible flips at once, before the animation ends, so a second show during the slide is
        // ignored.
        visible = true;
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
                // The root is hidden only when the slide-out finishes, so the slide stays visible;
                // only then is the dismiss listener told.
                rootLayout.setVisibility(GONE);
                if (null != templateListener) {
                    templateListener.onDismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(showAnim);
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hide) {
            hide();
        }
    }
}
