/*
 * Binds comments into list rows showing the author header, name, country, time, an optional
 * picture, like state and the comment text, optionally preceded by the comment it replies to; rows
 * flagged as ads host the shared AdView instead. Text with ${hrefN} placeholders becomes " @ name"
 * link spans, and a leading "name: " reply prefix becomes a tap target that opens that user's
 * artist page. Like taps and the more-operation menu go to the list callback and comment taps go
 * to the comment callback, while reporting is done here. Each report request's Disposable is kept
 * per view holder and disposed on detach or in clearDisposableLists. Expand and collapse state is
 * written back onto the Comment objects so rows restore it when rebound.
 */
package com.obrerel.ui.comment.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.emoj.EmojiconTextView;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.biz.sub.VipUserHeaderView;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.CommentReportDialog;
import com.obrerel.kit.function.CommonCodeApi;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.EmojiBeCommentExpandableTextView;
import com.obrerel.kit.function.EmojiCommentExpandableTextView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.CheckStatus;
import com.obrerel.model.Comment;
import com.obrerel.model.CommentLinkInfo;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.comment.activity.CommentTrendsDetailActivity;
import com.obrerel.ui.home.adapter.CommentLinkSpan;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;

import app.image.ImageLoader;

import app.net.ErrorObserver;

import app.rx.Schedulers;

import app.rx.android.MainThreadScheduler;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import promo.config.VipIconUtils;

import skin.SkinManager;

/**
 * Also implements LoadMoreModule so the base adapter library attaches load-more paging through
 * addLoadMoreModule.
 */
public class CommentExpandAdapter extends TrackPointAdapter<Comment> implements LoadMoreModule {

    /**
     * Receives the Comment when a like is tapped, and the value true when the more-operation
     * button opens the report dialog.
     */
    private ActionCallback clickListRefreshListener;
    /**
     * Receives the tapped Comment (the main one or its reply target) when comment text or a
     * comment area is tapped.
     */
    private ActionCallback clickCommentRefreshListener;
    /**
     * One CheckStatus per adapter item, rebuilt by resetSelectStatusList; setSelectStatusAll sets
     * every entry's isChecked to the same value.
     */
    private List<CheckStatus> mSelectStatusList;
    /**
     * Pending report requests keyed by the row's holder, so a request can be cancelled when its
     * row leaves the window.
     */
    private HashMap<BaseViewHolder, Disposable> mDisposableList;
    Context context;
    private View progressBar;
    /**
     * A single ad view shared by all ad rows; convert moves it into whichever ad row is being
     * bound.
     */
    private AdView adView;

    /**
     * The lists must exist before resetSelectStatusList runs, since it fills mSelectStatusList;
     * the final setSelectStatusAll(false) also triggers a full redraw.
     */
    public CommentExpandAdapter(Context context, List<Comment> data, ActionCallback clickListRefreshListener, ActionCallback clickCommentRefreshListener) {
        super(R.layout.item_commnet_expand_layout, data);
        this.clickListRefreshListener = clickListRefreshListener;
        this.clickCommentRefreshListener = clickCommentRefreshListener;
        this.context = context;
        mSelectStatusList = new ArrayList<>();
        mDisposableList = new HashMap<>();
        resetSelectStatusList();
        setSelectStatusAll(false);
    }

    /**
     * Wraps this adapter in the library's standard load-more module; the LoadMoreModule interface
     * needs this so paging works.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * After this, the like and comment tap handlers that check for null do nothing.
     */
    public void clearAllListener() {
        clickCommentRefreshListener = null;
        clickListRefreshListener = null;
    }

    /**
     * Disposes each stored request that is not yet disposed and then empties the map; any
     * exception is swallowed, so this may be called at any time, even twice.
     */
    public void clearDisposableLists() {
        try {
            if (mDisposableList != null && mDisposableList.size() > 0) {
                for (Disposable disposable : mDisposableList.values()) {
                    if (!disposable.isDisposed()) disposable.dispose();
                }
                mDisposableList.clear();
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Makes the status list exactly getItemCount() entries long, all new and unchecked; if
     * getData() is null the old list is left as it was.
     */
    public void resetSelectStatusList() {
        if (getData() == null) return;
        int size = getItemCount();

        mSelectStatusList.clear();
        for (int i = 0; i < size; i++) {
            mSelectStatusList.add(new CheckStatus());
        }
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    /**
     * The liked icon and tint are used only when getLike() is non-null and isLike() is true; a
     * null like value gets the same unliked look as false.
     */
    public void setLikeImageAndCount(ImageView likeImg, TextView likeNumberTx, Comment item) {
        if (item.getLike() != null) {
            if (item.isLike()) {
                likeImg.setImageResource(R.drawable.icon_like_p);
                SkinManager.getInstance().setImageTint(likeImg, SkinAttribute.imgColor2);
                SkinManager.getInstance().setTextColor2(likeNumberTx, SkinAttribute.textColor1);
            } else {
                likeImg.setImageResource(R.drawable.icon_like_n);
                SkinManager.getInstance().setImageTint(likeImg, SkinAttribute.imgColor3);
                SkinManager.getInstance().setTextColor2(likeNumberTx, SkinAttribute.textColor6);
            }
        } else {
            likeImg.setImageResource(R.drawable.icon_like_n);
            SkinManager.getInstance().setImageTint(likeImg, SkinAttribute.imgColor3);
            SkinManager.getInstance().setTextColor2(likeNumberTx, SkinAttribute.textColor6);
        }

        // The count is always refreshed, whatever the like state, so a recycled row never shows a
        // stale number.
        likeNumberTx.setText(FormatUtils.formatCount(item.getLikeCount()));
    }

    /**
     * Redraws the whole list so every row can pick up the new state.
     */
    public void setSelectStatusAll(boolean isSelect) {
        for (CheckStatus mSelectStatus : mSelectStatusList) {
            mSelectStatus.isChecked = isSelect;
        }
        notifyDataSetChanged();
    }

    /**
     * Cancels the report request started from this row, if one is pending, so its result callbacks
     * do not run once the row is off screen.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolderEx holder) {
        super.onViewDetachedFromWindow(holder);
        try {
            Disposable disposable = mDisposableList.get(holder);
            if (disposable != null) {
                disposable.dispose();
                mDisposableList.remove(holder);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Binds one row; because rows are recycled, every view whose state depends on the item is set
     * on every path, including visibility, text and listeners.
     */
    @Override
    protected void convert(BaseViewHolderEx helper, final Comment item) {
        FrameLayout flAdView = helper.getViewOrNull(R.id.fl_adplaceholder);
        View commentLayout = helper.getViewOrNull(R.id.comment_layout);
        VipUserHeaderView vipUserHeaderView = helper.getViewOrNull(R.id.vip_header_view);
        // An ad row hides the comment views and returns early, so none of the comment binding
        // below runs for it.
        if (item.isAd() && adView != null) {
            vipUserHeaderView.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            flAdView.setVisibility(View.VISIBLE);
            // A View can have only one parent, so the shared ad view is detached from its previous
            // row before being added here; adding it while still attached would throw.
            ViewGroup parentView =
                    (ViewGroup) adView.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }
            flAdView.removeAllViews();
            flAdView.addView(adView);
            super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
            return;
        } else {
            // Non-ad rows must undo the ad layout, because this holder may have shown an ad
            // before.
            flAdView.setVisibility(View.GONE);
            vipUserHeaderView.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        }
        TextView nameTxt = helper.getViewOrNull(R.id.tv_name);
        TextView countryTxt = helper.getViewOrNull(R.id.tv_country);
        TextView timeTxt = helper.getViewOrNull(R.id.tv_time);
        RelativeLayout becomentShowMoreLayout = helper.getViewOrNull(R.id.becomment_show_more_layout);
        TextView viewAllTrendLayout = helper.getViewOrNull(R.id.view_all_trend_layout);
        ImageView likeImg = helper.getViewOrNull(R.id.click_like_img);
        TextView commentTx = helper.getViewOrNull(R.id.comment_tx);
        View moreOperationIv = helper.getViewOrNull(R.id.more_operation_iv);

        ImageView commentPic = helper.getViewOrNull(R.id.item_comment_pic);
        ImageView ivVipLabel = helper.getViewOrNull(R.id.iv_vip_label);
        EmojiconTextView contentTxt = helper.getViewOrNull(R.id.tv_content);
        //at某人的评论
        EmojiconTextView tvAtContent = helper.getViewOrNull(R.id.tv_at_content);
        //接收别人的评论
        EmojiBeCommentExpandableTextView beCommentExpandTV = helper.getViewOrNull(R.id.expand_be_comment_des);
        EmojiCommentExpandableTextView expandTV = helper.getViewOrNull(R.id.expand_comment_des);

        // Expand state is stored on the Comment, so when the row is rebound the expandable views
        // can reopen in the state the user left.
        expandTV.setOnExpandStateChangeListener((textView, isExpanded) -> item.setExpanded(isExpanded));
        beCommentExpandTV.setOnExpandStateChangeListener((textView, isExpanded) -> {
            if (item.getBeComment() != null) item.getBeComment().setExpanded(isExpanded);
        });
        // Only the first source is shown; a value starting with "http" is used as is, otherwise
        // ItemCache turns it into a full media URL.
        List<String> urls = item.getSources();
        if (urls == null || urls.size() == 0) {
            commentPic.setVisibility(View.GONE);
        } else {
            commentPic.setVisibility(View.VISIBLE);
            String picUrl;
            if (urls.get(0).startsWith("http")) {
                picUrl = urls.get(0);
            } else {
                picUrl = ItemCache.getInstance().buildMediaUrl(urls.get(0));
            }

            // A URL ending in "gif" is loaded as an animated GIF; anything else goes through the
            // ordinary image loader with the same placeholder.
            if (picUrl.endsWith("gif")) {
                ImageLoader.loadGif(commentPic, picUrl, R.drawable.blog_default_pic);
            } else {
                ImageLoader.loadImageWithColor(commentPic, picUrl, R.drawable.blog_default_pic);
            }

            commentPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }



        nameTxt.setText(item.getUserName());
        countryTxt.setText(item.getCountryName());
        timeTxt.setText(FormatUtils.formatDateTime(item.getAddDate(), context.getContentResolver()));

        // The "view all" link appears only when there are at least 3 chat entries and a reply
        // target exists; for example, chatCount 5 with no reply target keeps it hidden.
        if(item.getChatCount()<3) {
            viewAllTrendLayout.setVisibility(View.GONE);
        } else {
            if (item.getBeComment()==null) {
                viewAllTrendLayout.setVisibility(View.GONE);
            } else {
                viewAllTrendLayout.setVisibility(View.VISIBLE);
            }
        }
        // Theme types 2 and 3 add a 1-pixel stroke in colour 0x30ffffff around the quoted reply's
        // background; other themes get the same 4 dp rounded fill with no stroke.
        if (2 == SkinManager.getInstance().getThemeType() || 3 == SkinManager.getInstance().getThemeType()) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(SkinAttribute.bgColor3);
            drawable.setCornerRadius(DensityUtils.dpToPx(context, 4));
            drawable.setStroke(1, 0x30ffffff);

            SkinManager.getInstance().setBackgroundDrawable(beCommentExpandTV, drawable);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(SkinAttribute.bgColor3);
            drawable.setCornerRadius(DensityUtils.dpToPx(context, 4));
            SkinManager.getInstance().setBackgroundDrawable(beCommentExpandTV, drawable);
        }

        vipUserHeaderView.setVipViews(item.getIsVip(), item.getSubType(), item.getVipType());
        // The badge opens the subscription screen only when applyVipBadge reports it was applied;
        // otherwise the listener is cleared so a recycled row does not keep it.
        if (VipIconUtils.applyVipBadge(ivVipLabel, item.getIsVip(), item.getSubType())) {
            ivVipLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscriptionManager2.openSubscribeScene(context, 0);
                }
            });
        } else {
            ivVipLabel.setOnClickListener(null);
        }


        nameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users can open the author's page from the name; others get the
                // login dialog, which needs the context to be an Activity.
                if (UserManager.getInstance().isLoggedIn()) {
                    SourceEvtData sourceEvtData = null;
                    if (context instanceof BaseActivity) {
                        sourceEvtData = ((BaseActivity) context).getSourceData();
                    }
                    ArtistsDetailActivity.launchWithOwner(context, item.getAfid() + "", sourceEvtData);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) context);
                }
            }
        });

        // Unlike the name, the header opens the author's page without a login check and marks the
        // visit source as "Comment" when the context is a BaseActivity.
        vipUserHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SourceEvtData sourceEvtData = null;
                if (context instanceof BaseActivity) {
                    sourceEvtData = ((BaseActivity) context).getSourceData();
                    sourceEvtData.setVisitSource("Comment");
                }
                ArtistsDetailActivity.launchWithOwner(context, item.getAfid() + "", sourceEvtData);
            }
        });
        vipUserHeaderView.loadHeaderImage(ItemCache.getInstance().buildImageUrl(item.getAvatar("_80_80.")), R.drawable.icon_user_default);
        viewAllTrendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the full thread; targetID is converted to a String before being added, so
                // the receiving screen reads both extras as strings here.
                Intent intent = new Intent(context, CommentTrendsDetailActivity.class);
                intent.putExtra("commentID",item.getCommentID());
                intent.putExtra("targetID",item.getTargetID()+"");
                context.startActivity(intent);
            }
        });
        setLikeImageAndCount(likeImg, commentTx, item);

        //点赞
        View.OnClickListener clickLike = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource((Activity) context, 3);
                    return;
                }
                if (clickListRefreshListener != null) {
                    clickListRefreshListener.onAction(item);
                }
            }
        };

        commentTx.setOnClickListener(clickLike);
        likeImg.setOnClickListener(clickLike);

        // Clears the reply-related views before binding so text from a previously bound item does
        // not remain when this item has no reply target.
        becomentShowMoreLayout.setVisibility(View.GONE);
        tvAtContent.setText("");
        beCommentExpandTV.setText("");
        // Plain mode is used when there is no reply target, or the target has neither text nor
        // sources; otherwise the main text gets a "name: " prefix and the target is quoted below.
        if (item.getBeComment() == null || (TextUtils.isEmpty(item.getBeComment().getComment()) && (item.getBeComment().getSources() == null || item.getBeComment().getSources().size() <= 0))) {
            setcontentChangeLink(item.getComment().trim(), contentTxt, item, expandTV, null, true, false,item.getIsCommentEmoji(),getItemPosition(item));
        } else {
            String at="";
            at = at + item.getBeComment().getUserName() + ": ";
            // The prefix is the reply target's name plus ": ", and isShowAt=true makes that prefix
            // a link; for example, target "Ann" and text "hi" give "Ann: hi", with the first 5
            // characters linked.
            setcontentChangeLink((at + item.getComment().trim()).trim(), contentTxt, item, expandTV, null, true, true,item.getIsCommentEmoji(),getItemPosition(item));
            String content = "";
            String sourceName = "";
            // A reply target with any sources is quoted with " [Picture]" appended after its text.
            if (item.getBeComment().getSources() != null && item.getBeComment().getSources().size() != 0) {
                sourceName = " [Picture]";
            }
            content = content + item.getBeComment().getUserName() + ": " + item.getBeComment().getComment().trim();
            // The quoted reply is rendered as its own comment, so its item infos, emoji flag and
            // expand state come from the target, and it goes to the reply expandable view.
            setcontentChangeLink((content + sourceName).trim().trim(), tvAtContent, item.getBeComment(), null, beCommentExpandTV, false, false,item.getBeComment().getIsBeCommentEmoji(),getItemPosition(item));
        }
        //TODO 跳转 评论回复
        beCommentExpandTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCommentRefreshListener != null) {
                    clickCommentRefreshListener.onAction(item.getBeComment());
                }
            }
        });
        //TODO 跳转 评论
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCommentRefreshListener != null) {
                    clickCommentRefreshListener.onAction(item);
                }
            }
        });

        // Before the report dialog is shown, the list callback is told that the menu opened; the
        // actual report is sent only after login and confirmation.
        moreOperationIv.setOnClickListener(v -> {
            if (getContext() instanceof BaseActivity) {
                clickListRefreshListener.onAction(true);
                CommentReportDialog.showReportDialog((Activity) getContext(), item, new ActionCallback() {
                    @Override
                    public void onAction(Object s) {
                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginDialogHelper.showLoginDialog((Activity) context);
                            return;
                        }
                        // The confirm dialog hands back the object passed to it, and reportComment
                        // runs only when that object is a Comment.
                        DialogHelper.showSkinnedConfirmDialog(((Activity) getContext()), getContext().getString(R.string.report_comment_sure), o -> {
                            if (o instanceof Comment) {
                                reportComment(helper, (Comment) o);
                            }
                        }, s);
                    }
                });
            }
        });
    }

    //举报
    private void reportComment(BaseViewHolderEx helper, Comment item) {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where toasts and view access are allowed.
        CommonCodeApi.fetchCommonCode(item.getCommentID(), CommonCodeApi.typeTwo).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // A failure shows a toast only when the error carries a non-empty
                        // description; other failures are silent.
                        if (e != null && !TextUtils.isEmpty(e.getDesc())) {
                            ToastUtils.postToastText(e.getDesc());
                        }
                    }

                    @Override
                    protected void onData(CommonCode data) {
                        // Skips the success toast if the hosting Activity is finishing or
                        // destroyed.
                        if (getContext() instanceof Activity) {
                            if (((Activity) getContext()).isDestroyed() || ((Activity) getContext()).isFinishing())
                                return;
                        }

                        if (data != null && data.isSuccess()) {
                            ToastUtils.postToastText(getContext().getString(R.string.reported));

                        }
                    }

                    // The Disposable is stored under this row's holder so detaching the row or
                    // clearing the adapter can cancel the request; a second report from the same
                    // row replaces the stored entry.
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposableList.put(helper, d);
                    }
                });


    }

    /**
     * 链接点击
     */
    private void setcontentChangeLink(String textId, EmojiconTextView contentTxt, Comment comment, EmojiCommentExpandableTextView expandTV, EmojiBeCommentExpandableTextView beCommentExpandTV, boolean isMain, boolean isShowAt, boolean isEmoji, int position) {
        // All work runs inside a try whose catch ignores every exception, so an out-of-range span
        // or missing data leaves the views with whatever had been set before the failure.
        try {
            // A one-element array holding the text as it is rewritten placeholder by placeholder.
            String[] text = {textId};
            // The ${href} branch runs only when the first placeholder, ${href0}, is present; any
            // other text takes the plain branch below.
            if (text[0].contains("${href0}")) {
                // LinkMovementMethod is what lets a TextView route taps to clickable spans inside
                // its text.
                contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
                List<CommentLinkInfo> linkList = new ArrayList<>();
                // The i-th item info supplies the name and type for placeholder ${href i}, so the
                // placeholders are matched to item infos by index.
                linkList.addAll(comment.getItemInfos());

                //用于下面设置颜色(所有颜色 单独处理)
                List<CommentLinkSpan> spanList = new ArrayList<>();
                List<ForegroundColorSpan> colorList = new ArrayList<>();
                for (int i = 0; i < linkList.size(); i++) {
                    // The index is searched in the text after earlier placeholders were replaced,
                    // so it is already a position in the text being built; the i + 2 added here is
                    // taken off again in the second loop.
                    int startIndex = text[0].indexOf("${href" + i + "}");
                    startIndex += i + 2;//偏移
                    // Each placeholder becomes " @ " plus the name, so the linked run is name
                    // length + 3; for example, "hi ${href0}" with name "Bob" becomes "hi  @ Bob",
                    // and index 3 with length 6 covers " @ Bob".
                    String replaceText = " @ " + linkList.get(i).getName();
                    text[0] = text[0].replace("${href" + i + "}", replaceText);

                    int textLength = linkList.get(i).getName().length() + 3;
                    final String finalKeyWord = linkList.get(i).getItemType();
                    CommentLinkInfo bean = linkList.get(i);
                    SpannableString sp = new SpannableString(text[0]);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_00A0BF));
                    // The span gets an empty callback, so its tap behaviour comes only from the
                    // info, type and context passed to CommentLinkSpan.
                    CommentLinkSpan span = new CommentLinkSpan(new ActionCallback() {
                        @Override
                        public void onAction(Object s) {

                        }
                    }, bean, finalKeyWord, getContext(), startIndex, textLength);
                    try {
                        sp.setSpan(colorSpan, startIndex, startIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } catch (Exception ignore) {
                    }

                    spanList.add(span);
                    colorList.add(colorSpan);
                }
                // The final text is built once after all replacements, so span ranges are applied
                // to the finished string rather than to intermediate copies.
                SpannableString builder = new SpannableString(text[0]);
                for (int i = 0; i < spanList.size(); i++) {
                    // Each range runs from getStart() - i - 2 to getStart() + getEnd() - i - 2,
                    // and the colour span and link span share it; in the example above, a start of
                    // 5 and a length of 6 with i = 0 give 3 to 9.
                    builder.setSpan(colorList.get(i), spanList.get(i).getStart() - i - 2, spanList.get(i).getStart() + spanList.get(i).getEnd() - i - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanList.get(i), spanList.get(i).getStart() - i - 2, spanList.get(i).getStart() + spanList.get(i).getEnd() - i - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // Links the leading reply prefix only when name length + 3 is shorter than the
                // text; setSpan throws on a range past the end, which this comparison avoids.
                if (isShowAt && comment.getBeComment().getUserName().length() + 3 < builder.length()) {
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_00A0BF));
                    builder.setSpan(colorSpan1, 0, comment.getBeComment().getUserName().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Tapping the prefix opens the page of the user being replied to, using that
                    // user's afid and, when the context is a BaseActivity, its source data.
                    CommentLinkSpan span1 = new CommentLinkSpan(new ActionCallback() {
                        @Override
                        public void onAction(Object s) {
                            SourceEvtData sourceEvtData = null;
                            String finalKeyWord = comment.getBeComment().getAfid() + "";
                            if (context instanceof BaseActivity) {
                                sourceEvtData = ((BaseActivity) context).getSourceData();
                            }
                            ArtistsDetailActivity.launchWithOwner(getContext(), finalKeyWord, sourceEvtData);
                        }
                    }, null, "", getContext(), 0, comment.getBeComment().getUserName().length() + 3);
                    builder.setSpan(span1, 0, comment.getBeComment().getUserName().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The emoji flag is set before setText so it applies when this text is drawn.
                contentTxt.setIsEmoji(isEmoji);
                contentTxt.setText(builder);

                // The main comment goes to the main expandable view with its stored expanded state
                // and position; otherwise the reply expandable view is used.
                if (isMain) {
                    expandTV.setText(builder, comment.isExpanded(), position);
                } else {
                    beCommentExpandTV.setText(builder, comment.getBeComment() != null && comment.getBeComment().isExpanded(), position);
                }

                // Taps on plain text outside any link forward the comment given to this method,
                // which for the quoted reply is the reply target.
                contentTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickCommentRefreshListener != null) {
                            clickCommentRefreshListener.onAction(comment);
                        }
                    }
                });

                if (expandTV != null) {
                    expandTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickCommentRefreshListener != null) {
                                clickCommentRefreshListener.onAction(comment);
                            }
                        }
                    });
                }
                if (beCommentExpandTV != null) {
                    beCommentExpandTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickCommentRefreshListener != null) {
                                clickCommentRefreshListener.onAction(comment);
                            }
                        }
                    });

                }

            } else {
                contentTxt.setMovementMethod(LinkMovementMethod.getInstance());

                // No placeholders here, so the text is used as is and only the reply prefix may
                // get spans.
                SpannableString builder1 = new SpannableString(textId);

                // In this branch the prefix is name length + 2, exactly "name: "; for example,
                // "Ann: hi" links 0 to 5, and the <= lets a text made only of "Ann: " still get
                // the link.
                if (isShowAt && comment.getBeComment().getUserName().length() + 2 <= builder1.length()) {
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_00A0BF));

                    builder1.setSpan(colorSpan1, 0, comment.getBeComment().getUserName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CommentLinkSpan span1 = new CommentLinkSpan(new ActionCallback() {
                        @Override
                        public void onAction(Object s) {

                            SourceEvtData sourceEvtData = null;
                            String finalKeyWord = comment.getBeComment().getAfid() + "";
                            if (context instanceof BaseActivity) {
                                sourceEvtData = ((BaseActivity) context).getSourceData();
                            }
                            ArtistsDetailActivity.launchWithOwner(getContext(), finalKeyWord, sourceEvtData);
                        }
                    }, null, "", getContext(), 0, comment.getBeComment().getUserName().length() + 2);
                    builder1.setSpan(span1, 0, comment.getBeComment().getUserName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                contentTxt.setIsEmoji(isEmoji);

                contentTxt.setText(builder1);

                // Unlike the ${href} branch, the expandable views here get the text without
                // expanded state or position.
                if (isMain) {
                    expandTV.setText(builder1);

                } else {
                    beCommentExpandTV.setText(builder1);

                }

                contentTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickCommentRefreshListener != null) {
                            clickCommentRefreshListener.onAction(comment);
                        }
                    }
                });

                if (expandTV != null) {
                    expandTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickCommentRefreshListener != null) {
                                clickCommentRefreshListener.onAction(comment);
                            }
                        }
                    });
                }
                if (beCommentExpandTV != null) {
                    beCommentExpandTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickCommentRefreshListener != null) {
                                clickCommentRefreshListener.onAction(comment);
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * With toTransform the given view stays INVISIBLE, keeping its layout space, until loading
     * ends, then it is shown and the progress view hidden; otherwise a new full-size ImageView is
     * added to origin and a tap on it dismisses the dialog.
     */
    private void showPic(Dialog dialog, RelativeLayout origin, ImageView view, String url, int defaultImgId, int decodeType, boolean toTransform) {
        if (toTransform) {
            if (url.endsWith("gif")) {
                view.setVisibility(View.INVISIBLE);
                // Returning false from both callbacks lets the image library continue normally,
                // setting the loaded image or its error drawable on the view.
                ImageLoader.loadGifWithDrawable(view, url,view.getResources().getDrawable(R.drawable.img_default_icon),
                        new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                view.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                view.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        });

            } else {
                view.setVisibility(View.INVISIBLE);
                ImageLoader.loadImageWithListener(view, url, defaultImgId, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // For still images the view and progress updates are skipped when the
                        // hosting Activity is finishing or destroyed.
                        if (context != null && context instanceof Activity) {
                            boolean isFinish = ((Activity) context).isFinishing();
                            boolean isDestroy = ((Activity) context).isDestroyed();
                            if (isFinish || isDestroy) {
                                return false;
                            }
                        }
                        view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (context != null && context instanceof Activity) {
                            boolean isFinish = ((Activity) context).isFinishing();
                            boolean isDestroy = ((Activity) context).isDestroyed();
                            if (isFinish || isDestroy) {
                                return false;
                            }
                        }
                        view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
            }
        } else {
            // The image is loaded into a freshly created ImageView with no placeholder (0) and
            // fills origin.
            ImageView imageView = new ImageView(context);
            ImageLoader.loadImageWithColor(imageView, url, 0);
            origin.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

}
