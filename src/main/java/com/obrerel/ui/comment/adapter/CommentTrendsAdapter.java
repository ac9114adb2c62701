/*
 * Binds a trend's list of Comment items into rows, with load-more paging from BaseLoadMoreModule.
 * convert fills each row with the time, avatar, account-type icon, first attached picture, name,
 * and body text carrying reply and link spans. It also marks the comment whose id equals
 * currentTrendId and wires a report button. Reporting runs from the report dialog through a login
 * check and a confirm dialog into reportComment, whose subscription is stored per view holder in
 * mDisposableList. onViewDetachedFromWindow and clearDisposableLists dispose those subscriptions.
 * A parallel list of CheckStatus flags, one per row, is rebuilt by resetSelectStatusList and set
 * by setSelectStatusAll.
 */
package com.obrerel.ui.comment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.emoj.EmojiconTextView;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.CommentReportDialog;
import com.obrerel.kit.function.CommonCodeApi;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.EmojiBeCommentExpandableTextView;
import com.obrerel.kit.function.EmojiCommentExpandableTextView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.CheckStatus;
import com.obrerel.model.Comment;
import com.obrerel.model.CommentLinkInfo;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.adapter.CommentLinkSpan;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.image.ImageLoader;
import app.rx.android.MainThreadScheduler;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import skin.SkinManager;
import promo.config.VipIconUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentTrendsAdapter extends BaseCommonAdapter<Comment> implements LoadMoreModule {

    /**
     * Selection flags by position; this list follows the item count only when
     * resetSelectStatusList runs, so it must be rebuilt after the data changes.
     */
    private List<CheckStatus> mSelectStatusList;

    Context context;

    /**
     * Maps a view holder to the subscription of its latest report request; a second report from
     * the same holder replaces the stored entry.
     */
    private HashMap<BaseViewHolder, Disposable> mDisposableList;

    /**
     * Compared with each comment's getCommentID in convert to decide which row shows the
     * current-trend label.
     */
    String currentTrendId;

    /**
     * Fields are assigned before resetSelectStatusList so it can fill one unchecked CheckStatus
     * per item; setSelectStatusAll(false) then clears every flag and triggers a full refresh.
     */
    public CommentTrendsAdapter(Context con, List<Comment> list, String currentTrendId) {
        super(R.layout.new_item_trends_commnet_layout, list);
        this.context = con;
        mSelectStatusList = new ArrayList<>();
        mDisposableList = new HashMap<>(2);
        this.currentTrendId=currentTrendId;
        resetSelectStatusList();
        setSelectStatusAll(false);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // A new module is created for whichever adapter is passed in.
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Disposes each subscription not yet disposed, then empties the map; any exception raised
     * while disposing is caught and ignored, so the caller's teardown continues.
     */
    public void clearDisposableLists() {
        //Dispose all pending subscriptions
        try {
            if (mDisposableList != null && mDisposableList.size() > 0) {
                for (Disposable disposable : mDisposableList.values()) {
                    if (!disposable.isDisposed()) {
                        disposable.dispose();
                    }
                }
                mDisposableList.clear();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns early, leaving the list unchanged, when there is no data; otherwise it discards the
     * old flags and adds one new CheckStatus per getItemCount entry, so earlier selections are
     * lost.
     */
    public void resetSelectStatusList() {
        if (getData() == null) {
            return;
        }

        final int size = getItemCount();
        mSelectStatusList.clear();
        for (int i = 0; i < size; i++) {
            mSelectStatusList.add(new CheckStatus());
        }
    }

    public void setSelectStatusAll(boolean state) {
        for (CheckStatus selectedItemStatus : mSelectStatusList) {
            selectedItemStatus.isChecked = state;
        }

        // Every row is rebound, because any number of flags may have changed.
        CommentTrendsAdapter.this.notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolderEx helper, Comment comment) {
        EmojiCommentExpandableTextView etv = helper.getViewOrNull(R.id.expand_comment_des);
        ImageView iconIv = helper.getViewOrNull(R.id.iv_icon);
        TextView userNameTv = helper.getViewOrNull(R.id.tv_name);
        EmojiconTextView etTrends = helper.getViewOrNull(R.id.tv_content);
        TextView currentTrends = helper.getViewOrNull(R.id.current_trends);
        View report = helper.getViewOrNull(R.id.report_iv);
        ImageView verifyIcon = helper.getViewOrNull(R.id.verify_icon);
        ImageView itemComentPic = helper.getViewOrNull(R.id.item_comment_pic);

        int[] outLocation = new int[2];
        iconIv.getLocationInWindow(outLocation);

        // The date text is formatted with the content resolver, which lets the formatter read
        // system settings.
        helper.setText(R.id.tv_time, FormatUtils.formatDateTime(comment.getAddDate(), context.getContentResolver()));

        // An empty avatar sends an empty URL, so icon_user_default is the image left shown; a
        // non-empty one is expanded through buildImageUrl.
        ImageLoader.loadImageWithColor(iconIv,
                !TextUtils.isEmpty(comment.getAvatar()) ? ItemCache.getInstance().buildImageUrl(comment.getAvatar()) : "",
                R.drawable.icon_user_default);
        VipIconUtils.applyAccountTypeIcon(verifyIcon, comment.getVipType());
        // Only the "O" account type also gets the skin tint imgColor2 on top of the icon chosen by
        // applyAccountTypeIcon.
        if ("O".equals(comment.getVipType())) {
            SkinManager.getInstance().setImageTint(verifyIcon, SkinAttribute.imgColor2);
        }
        // Only the first source is shown. A path starting with "http" is loaded as-is; any other
        // path, such as "a/b.jpg", goes through buildMediaUrl first.
        List<String> pics = comment.getSources();
        // Visibility is set in both branches because a recycled row may still show a previous
        // comment's picture.
        if (pics != null && pics.size() != 0) {
            itemComentPic.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithColor(itemComentPic,
                    pics.get(0).startsWith("http") ? pics.get(0) : ItemCache.getInstance().buildMediaUrl(pics.get(0)),
                    R.drawable.blog_default_pic);
            itemComentPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            itemComentPic.setVisibility(View.GONE);
        }
        // The avatar and the name share the same behaviour. A logged-in user opens the author's
        // artist page, keyed by afid turned into a string; anyone else gets the login dialog,
        // which relies on context being an Activity.
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    com.obrerel.ui.artist.activity.ArtistsDetailActivity.launchWithOwner(context, comment.getAfid() + "", null);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) context);
                }
            }
        });
        userNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    com.obrerel.ui.artist.activity.ArtistsDetailActivity.launchWithOwner(context, comment.getAfid() + "", null);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) context);

                }
            }
        });
        String name = comment.getUserName();
        SpannableString nameSpan = new SpannableString(name);
        // The span covers the whole name, so the entire name is drawn in textColor4.
        nameSpan.setSpan(new ForegroundColorSpan(SkinAttribute.textColor4), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userNameTv.setText(nameSpan);

        // A reply gets the prefix "@name: " before the trimmed comment. For example, replied-to
        // user "Ann" and comment " hi " give "@Ann: hi", and needUserName tells
        // setcontentChangeLink to style the 6-character prefix.
        if (comment.getBeComment() != null) {
            String beCommentUserName = "@" + comment.getBeComment().getUserName() + ": ";
            setcontentChangeLink(((beCommentUserName + comment.getComment().trim()).trim()), etTrends, comment, etv, null, true, true);
        } else {
            setcontentChangeLink(comment.getComment(), etTrends, comment, etv, null, true, false);
        }
        // getCommentID must be non-null here, since equals is called on it; only the matching row
        // shows the label in color_00A0BF, and every other row hides it.
        if (comment.getCommentID().equals(currentTrendId)){
            currentTrends.setVisibility(View.VISIBLE);
            String trends = context.getResources().getString(R.string.current_trends);
            SpannableString spannableString = new SpannableString(trends);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources()
                    .getColor(R.color.color_00A0BF));
            spannableString.setSpan(foregroundColorSpan, 0, trends.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentTrends.setText(spannableString);
        }else {
            currentTrends.setVisibility(View.GONE);
        }
        // The button is optional in the layout. The dialog opens only when the adapter's context
        // is a BaseActivity, and the login check runs only after the user picks a reason in that
        // dialog.
        if (report != null) {
            report.setOnClickListener(view -> {
                if (getContext() instanceof BaseActivity) {
                    CommentReportDialog.showReportDialog((Activity) getContext(), comment, confirmInfo -> {
                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginDialogHelper.showLoginDialog((Activity) context);
                            return;
                        }
                        // confirmInfo is handed to the confirm dialog, and only a Comment coming
                        // back from it is reported, tied to this holder so the request can be
                        // disposed on detach.
                        DialogHelper.showSkinnedConfirmDialog((Activity) getContext(), getContext().getString(R.string.report_comment_sure), obj -> {
                            if (obj instanceof Comment) {
                                reportComment(helper, (Comment) obj);
                            }
                        }, confirmInfo);
                    });
                }
            });
        }
    }

    /**
     * 处理comment的话题链接
     */
    private void setcontentChangeLink(String content, EmojiconTextView comment, Comment comments, EmojiCommentExpandableTextView etv, EmojiBeCommentExpandableTextView bc_etv, boolean isStatus, boolean needUserName) {
        // Text without the "${href0}" placeholder takes the plain path, where the only span
        // possible is the reply prefix; otherwise every "${hrefN}" is replaced, in list order,
        // with " @ " plus the matching item name from getItemInfos.
        if (!content.contains("${href0}")) {
            comment.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spannableString = new SpannableString(content);
            // The prefix is styled only when the text is longer than the prefix. With name "Ann"
            // the prefix "@Ann: " spans 3 + 3 = 6 characters, so the content must exceed 6
            // characters.
            if (needUserName && (comments.getBeComment().getUserName().length() + 3) < spannableString.length()) {

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources()
                        .getColor(R.color.color_00A0BF));

                spannableString.setSpan(foregroundColorSpan, 0, comments.getBeComment().getUserName().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Tapping the prefix opens the replied-to user's artist page, using that user's
                // afid.
                CommentLinkSpan commentLinkSpan = new CommentLinkSpan(new ActionCallback() {
                    @Override
                    public void onAction(Object obj) {
                        com.obrerel.ui.artist.activity.ArtistsDetailActivity.launchWithOwner(CommentTrendsAdapter.this.context, comments.getBeComment().getAfid() + "", null);
                    }
                }, null, "", context, 0, comments.getBeComment().getUserName().length() + 3);
                spannableString.setSpan(commentLinkSpan, 0, comments.getBeComment().getUserName().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            comment.setText(spannableString);
            // isStatus picks the target view; both calls in convert pass true with a null bc_etv,
            // so etv receives the text.
            if (isStatus) {
                etv.setText(spannableString);
            } else {
                bc_etv.setText(spannableString);
            }
        } else {
            List<CommentLinkInfo> commentLinkInfos = new ArrayList<>();
            commentLinkInfos.addAll(comments.getItemInfos());
            List<CommentLinkSpan> spanList = new ArrayList<>();
            List<ForegroundColorSpan> foregroundColorSpanList = new ArrayList<>();
            for (int i = 0; i < commentLinkInfos.size(); i++) {
                // start is where the placeholder was found, plus i + 2. The later range start - k
                // - 2 cancels that offset for k == i, so each range begins exactly at the
                // placeholder's position.
                int start = content.indexOf("${href" + i + "}") + i + 2;
                // replace swaps every occurrence of this placeholder, so later indexOf calls see a
                // text already lengthened by earlier names.
                content = content.replace("${href" + i + "}", " @ " + commentLinkInfos.get(i).getName());
                // end holds a length, not an index: 3 characters for " @ " plus the name. For
                // example, "x${href0}y" with name "Bob" gives start 3, end 6, and a final range of
                // 1 to 7, which covers " @ Bob" in "x @ Boby".
                int end = 3 + commentLinkInfos.get(i).getName().length();
                String type = commentLinkInfos.get(i).getItemType();
                CommentLinkInfo linkInfo = commentLinkInfos.get(i);
                SpannableString spannableString = new SpannableString(content);

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources()
                        .getColor(R.color.color_00A0BF));
                CommentLinkSpan commentLinkSpan = new CommentLinkSpan(new ActionCallback() {
                    @Override
                    public void onAction(Object obj) {
                    }
                }, linkInfo, type, context, start, end);
                spannableString.setSpan(foregroundColorSpan, start, start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spanList.add(commentLinkSpan);
                foregroundColorSpanList.add(foregroundColorSpan);
                comment.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // The shown string is built only once all placeholders are replaced, so each stored
            // range refers to this final text.
            SpannableString spannableString = new SpannableString(content);
            // In this path the reply prefix is coloured but gets no click span, unlike the plain
            // path.
            if (needUserName) {
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
                                .getColor(R.color.color_00A0BF)),
                        0, comments.getBeComment().getUserName().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            // Each link gets both its colour and its click span over the same range;
            // INCLUSIVE_EXCLUSIVE lets text inserted at the range start take on the spans.
            for (int k = 0; k < spanList.size(); k++) {
                spannableString.setSpan(foregroundColorSpanList.get(k), spanList.get(k).getStart() - k - 2, spanList.get(k).getStart() + spanList.get(k).getEnd() - k - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(spanList.get(k), spanList.get(k).getStart() - k - 2, spanList.get(k).getStart() + spanList.get(k).getEnd() - k - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            comment.setText(spannableString);
            if (isStatus) {
                etv.setText(spannableString);
            } else {
                bc_etv.setText(spannableString);
            }
        }

    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolderEx holder) {
        // Disposes only this holder's pending report request, so a result cannot reach a row that
        // has left the window; errors here are ignored.
        super.onViewDetachedFromWindow(holder);
        try {
            Disposable disposable = mDisposableList.get(holder);
            if (disposable != null) {
                disposable.dispose();
                mDisposableList.remove(holder);
            }
        } catch (Exception e) {
        }

    }

    private void showPic(ImageView imageView, String url, int defaultPic) {
        imageView.setVisibility(View.INVISIBLE);
        ImageLoader.loadImageWithListener(imageView, url, defaultPic, new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (ImageLoader.isContextDestroyed(context)) return false;
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (ImageLoader.isContextDestroyed(context)) return false;
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    private View progressBar;

    /**
     * The request is built on the io scheduler and its result is handled on the main thread, where
     * the toasts and the Activity checks run.
     */
    private void reportComment(BaseViewHolderEx helper, Comment comment) {
        CommonCodeApi.fetchCommonCode(comment.getCommentID(), CommonCodeApi.typeTwo)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // A failure shows a toast only when the exception carries a non-empty
                        // description; otherwise it is silent.
                        if (e != null && !TextUtils.isEmpty(e.getDesc()))
                            ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(CommonCode data) {
                        // The result is dropped once the hosting Activity is destroyed or
                        // finishing, so no toast is posted for a closed screen.
                        if (getContext() instanceof Activity && (((Activity) getContext()).isDestroyed() || ((Activity) getContext()).isFinishing()))
                            return;

                        // Only a successful response shows the "reported" toast; any other
                        // response produces no message.
                        if (data != null && data.isSuccess()) {
                            ToastUtils.postToastText(getContext().getString(R.string.reported));
                            return;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The parent observer sees the subscription first, and then it is recorded
                        // under this holder so detaching the row can cancel it.
                        super.onSubscribe(d);
                        mDisposableList.put(helper, d);
                    }
                });
    }
}
