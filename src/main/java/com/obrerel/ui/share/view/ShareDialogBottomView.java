/*
 * Builds the bottom panel of a share dialog: a horizontal row of share targets and a horizontal
 * row of templates chosen from the shared item's type. setup must run before any other public
 * method, since it creates both adapters, fills the template list and selects template 0; the
 * click, guide and refresh paths all use what it creates. Selecting a template marks it in the
 * shared list, reports the position to the TemplateListener, redraws the template row and resets
 * the share row for that position. hide and show slide the panel out and in, and the shown flag
 * makes repeated calls to either one do nothing.
 */
package com.obrerel.ui.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import prefs.PreferenceUtils;
import app.share.ShareBaseDialog;
import app.share.ShareCallbackManager;
import app.share.ShareBeanListener;
import app.share.ShareDismissListener2;
import app.share.ShareViewProvider;
import app.share.TemplateListener;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.lib.util.StringUtils;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.ShareTemplate;
import com.obrerel.ui.share.DialogShareAdapter;
import com.obrerel.ui.share.TemplateShareAdapter;
import com.obrerel.ui.share.control.ShareContent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import skin.SkinManager;

import java.util.ArrayList;

public class ShareDialogBottomView extends ConstraintLayout implements View.OnClickListener {

    private Context context;
    private Animation hideAnimation;
    private Animation showAnimation;
    private ShareDismissListener2 dismissListener;

    private ConstraintLayout rootLayout;
    private RecyclerView shareRecyclerView;
    private RecyclerView templatesRecyclerView;
    private ConstraintLayout guideLayout;
    private RoundImageView guideCover;
    private ImageView guideHand;
    /**
     * Starts true because the panel is visible once inflated; hide and show flip it so repeated
     * calls return early.
     */
    private boolean shown = true;
    private TemplateListener selectCallback;
    /**
     * The same list instance is handed to templateAdapter, so entries added or reselected here
     * appear after notifyDataSetChanged.
     */
    private ArrayList<ShareTemplate> templates;
    private DialogShareAdapter shareAdapter;
    private TemplateShareAdapter templateAdapter;
    /**
     * Fallback play count for a Music item whose own count is zero; set by setup and again by
     * refreshTemplates.
     */
    private int streamCount;

    private ShareContent shareContent;

    public ShareDialogBottomView(Context context) {
        super(context);
        inflateView(context);
    }

    public ShareDialogBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public ShareDialogBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }


    private void inflateView(Context context) {
        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes a
        // child of this view.
        rootLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_share_dialog_bottom, this, false);
        this.context = context;
        addView(rootLayout);
        // Must follow addView, since findViewById only searches views already attached under this
        // one.
        bindViews();
    }


    /**
     * Appends templates in a fixed order per share type: DEFAULT, NOWPLAYING, ARTIST and BADGE for
     * MUSIC and ALBUM; DEFAULT, NOWPLAYING and BADGE for PLAYLIST; DEFAULT and ARTIST for ARTIST;
     * any other type adds nothing. Only DEFAULT is created with true. Each add is skipped when a
     * template of that name already exists, so a second call appends only what is newly allowed,
     * such as BADGE once the count reaches 1000.
     */
    private void buildTemplates(ShareContent shareContent) {
        boolean showBadge = shouldShowBadge(shareContent);
        new StringBuilder().append("initTemplatesData showBadge ").append(showBadge);
        // Kept across calls so refreshTemplates extends the list the adapter already holds instead
        // of replacing it.
        if (templates == null) {
            templates = new ArrayList<>();
        }

        String type = shareContent.getShareType();
        if ("MUSIC".equals(type) || "ALBUM".equals(type)) {
            if (isNameAvailable(getContext().getString(R.string.share_default))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_default), true, R.drawable.icon_default_share, "DEFAULT"));
            }
            if (isNameAvailable(getContext().getString(R.string.share_now_playing))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_now_playing), false, R.drawable.icon_nowplaying_share, "NOWPLAYING"));
            }
            if (isNameAvailable(getContext().getString(R.string.share_artist))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_artist), false, R.drawable.icon_artist_share, "ARTIST"));
            }
            if (showBadge && isNameAvailable(getContext().getString(R.string.share_badge))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_badge), false, R.drawable.icon_badge_share, "BADGE"));
            }
        } else if ("PLAYLIST".equals(type)) {
            if (isNameAvailable(getContext().getString(R.string.share_default))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_default), true, R.drawable.icon_default_share, "DEFAULT"));
            }
            if (isNameAvailable(getContext().getString(R.string.share_now_playing))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_now_playing), false, R.drawable.icon_nowplaying_share, "NOWPLAYING"));
            }
            if (showBadge && isNameAvailable(getContext().getString(R.string.share_badge))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_badge), false, R.drawable.icon_badge_share, "BADGE"));
            }
        } else if ("ARTIST".equals(type)) {
            if (isNameAvailable(getContext().getString(R.string.share_default))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_default), true, R.drawable.icon_default_share, "DEFAULT"));
            }
            if (isNameAvailable(getContext().getString(R.string.share_artist))) {
                templates.add(new ShareTemplate(getContext().getString(R.string.share_artist), false, R.drawable.icon_artist_share, "ARTIST"));
            }
        }
    }


    private void bindViews() {
        TextView tvHide = findViewById(R.id.tv_hide);
        // Replaces the inflated root reference with the view whose id is rootView.
        rootLayout = findViewById(R.id.rootView);
        shareRecyclerView = findViewById(R.id.rv_share);
        templatesRecyclerView = findViewById(R.id.rv_templates);
        guideLayout = findViewById(R.id.cl_guide);
        guideCover = findViewById(R.id.iv_cover_guide);
        guideHand = findViewById(R.id.iv_hand);
        tvHide.setOnClickListener(this);
        SkinManager.getInstance().applyBackgroundColor(rootLayout);
    }


    /**
     * Wires both rows, builds the template list, loads the guide cover and finally selects
     * template 0; the adapters created here are used by every later selection and refresh.
     */
    public void setup(Context context, ShareBaseDialog shareDialog, ShareContent shareContent,
                      ShareCallbackManager shareCallbackManager, ShareBeanListener beanListener,
                      String pageSourceTag, TemplateListener selectCallback,
                      ShareDismissListener2 dismissListener, ShareViewProvider viewProvider, int streamCount) {
        this.dismissListener = dismissListener;
        this.selectCallback = selectCallback;
        this.streamCount = streamCount;
        this.shareContent = shareContent;

        // setup share list
        shareRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        shareAdapter = new DialogShareAdapter(context, shareDialog, shareContent, shareCallbackManager, beanListener, viewProvider, pageSourceTag);
        shareRecyclerView.setAdapter(shareAdapter);
        // 20 dp before the first share item and 30 dp after each item.
        shareRecyclerView.addItemDecoration(new SpacingItemDecoration(20, 30));

        // setup Template
        buildTemplates(shareContent);
        templatesRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        templateAdapter = new TemplateShareAdapter(R.layout.item_share_templates, templates, shareContent);
        templatesRecyclerView.setAdapter(templateAdapter);
        templatesRecyclerView.addItemDecoration(new SpacingItemDecoration(16, 26));
        templateAdapter.setOnItemClickListener((adapter, view, position) -> onTemplateClicked(selectCallback, adapter, view, position));

        // setup guide cover
        ShareTemplate template = null;
        if (templates != null) {
            if (templates.size() > 1) {
                template = templates.get(1);
            }
        }
        String imageUrl = templateAdapter.getAvatar(template);
        int defaultIcon = templateAdapter.getDefaultImage(template);
        ImageLoader.loadImageWithColor(guideCover, imageUrl, defaultIcon);
        // Initial selection passes isCallbackData true; taps on a template or the guide pass
        // false.
        selectTemplate(selectCallback, shareAdapter, 0, true);
    }

    /**
     * True when the play count is at least 1000. A Col uses its own count; a Music uses its own,
     * or the stored streamCount when its own is 0. Null content, a null object or any other type
     * leaves the count at 0. Example: Music count 0 with streamCount 1500 gives 1500, so true.
     */
    private boolean shouldShowBadge(ShareContent shareContent) {
        long streamCount = 0L;
        if (shareContent != null) {
            Object shareBean = shareContent.getShareObj();
            if (shareBean != null) {
                if (shareBean instanceof Col) {
                    streamCount = ((Col) shareBean).getStreamCount();
                } else if (shareBean instanceof Music) {
                    streamCount = ((Music) shareBean).getStreamCount();
                    streamCount = streamCount == 0 ? this.streamCount : streamCount;
                }
            }
        }
        new StringBuilder().append(streamCount).append("");
        return streamCount >= 1000;
    }

    /**
     * True when no non-null template has exactly this name; null entries and empty names never
     * match. Needs templates to be non-null, which buildTemplates ensures before calling it.
     */
    private boolean isNameAvailable(String name) {
        for (int i = 0; i < this.templates.size(); i++) {
            ShareTemplate temp = this.templates.get(i);
            if (StringUtils.isNotNull(temp)) {
                String templateName = temp.getName();
                if (StringUtils.isNotEmpty(templateName)) {
                    if (templateName.equals(name)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void onTemplateClicked(TemplateListener selectCallback, BaseQuickAdapter adapter, View view, int position) {
        selectTemplate(selectCallback, shareAdapter, position, false);
    }

    /**
     * Marks the selection, tells the listener, redraws the template row and resets the share row
     * for any position given; only the source tag step below is skipped for -1 or a position past
     * the end.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void selectTemplate(TemplateListener listener, DialogShareAdapter shareAdapter, int position, boolean isCallbackData) {
        updateSelection(position);
        listener.onTemplatesLoaded(position, templates, isCallbackData);
        templateAdapter.notifyDataSetChanged();
        shareAdapter.resetList(position);

        if (this.templates != null) {
            // Example: with 3 templates, position 3 returns here because 2 < 3.
            if (this.templates.size() - 1 < position) return;
            if (position == -1) return;
            ShareTemplate temp = this.templates.get(position);
            if (temp != null && !TextUtils.isEmpty(temp.getName())) {
                // Tags the share row with the selected template's name.
                this.shareAdapter.setSourceTag(temp.getName());
            }
        }
    }

    private void updateSelection(int position) {
        if (this.templates != null) {
            for (int i = 0; i < this.templates.size(); i++) {
                ShareTemplate temp = this.templates.get(i);
                if (temp != null) {
                    temp.setSelected(position == i);
                }
            }
        }
        // Choosing the second template, the one the guide cover shows, also dismisses the guide.
        if (position == 1 && guideLayout.getVisibility() == VISIBLE) {
            guideLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows the guide only while the preference flag is false and stores true right away, so later
     * calls do nothing; taps on the hand or cover then reach onClick.
     */
    public void showGuide() {
        if (!PreferenceUtils.getBoolean("share_guide_templates_is_show", false)) {
            guideLayout.setVisibility(VISIBLE);
            guideHand.setOnClickListener(this);
            guideCover.setOnClickListener(this);
            PreferenceUtils.putBoolean("share_guide_templates_is_show", true);
        }
    }


    public void hide() {
        if (!shown) return;
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.share_bottom_out);
        }
        // Fill after keeps the panel at the animation's end position until the layout is set GONE.
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.setVisibility(GONE);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(hideAnimation);
        // Set at once rather than at animation end, so a second hide during the slide returns
        // early and isShowing already reports false.
        shown = false;
    }

    public boolean isShowing() {
        return shown;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_hide) {
            hide();
        } else if (id == R.id.iv_hand || id == R.id.iv_cover_guide) {
            // The guide's hand and cover both select template 1 as if it had been tapped in the
            // row.
            selectTemplate(selectCallback, shareAdapter, 1, false);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshTemplates(int streamCount) {
        this.streamCount = streamCount;
        this.buildTemplates(this.shareContent);
        templateAdapter.notifyDataSetChanged();
    }

    public void show() {
        if (shown) return;
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.share_bottom_in);
        }
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visible again at the start, because hide left the layout GONE.
                rootLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(showAnimation);
        shown = true;
    }
}
