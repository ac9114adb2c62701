/*
 * Shows a paged list of comments for one target and lets the user like, reply to and post
 * comments, some with an image. The target's id, type and optional message comment come from
 * intent extras. onCreate builds three adapters over three LinkedPageCache lists: the main list,
 * the hot comments in the header, and the single comment a message pointed to. loadComments
 * fetches a page, bindComments merges it into the caches and header views, and the first page also
 * starts loadAd, whose listener inserts an ad placeholder. Posting runs from onDone through the
 * optional image upload to onCommentPosted, while likes return as LiveEventBus events that
 * updateLikeState applies to every cache.
 */
package com.obrerel.ui.comment.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.download.msg.MessageSender;
import com.obrerel.biz.emoj.EmojiUtils;
import com.obrerel.biz.emoj.EmojiconTextView;
import com.obrerel.biz.fcm.CountCallback;
import com.obrerel.biz.fcm.MessageCountLoader;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.BottomInputText;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.ActivityHelper;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.Comment;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Ower;
import com.obrerel.model.SyncMusicItemBean;
import com.obrerel.model.Video;
import com.obrerel.model.net.CommentsBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.comment.adapter.CommentExpandAdapter;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.message.activity.MessageCommentsActivity;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.CommentListUtils;
import com.obrerel.util.CommentPostGuard;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ShapeDrawables;
import com.obrerel.util.ToastUtils;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.obrerel.vendor.imgpicker.view.CropImageView;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.AdEventReporter;
import app.ads.AdPlaybackUtil;
import app.ads.ExposureTracker;
import app.core.ActionCallback;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;

import analytics.AppEventTracker;

import skin.SkinManager;

import picker.ImagePicker;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

/**
 * Acts as the click listener for the back button, the unread hint, the error layout and the header
 * rows, and as the send listener of the bottom input box.
 */
public class CommentActivity extends TransBaseActivity implements View.OnClickListener, BottomInputText.OnDoneListener {
    /**
     * Stub for the loading bar, inflated lazily by showLoading the first time it is needed.
     */
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    @BindView(R.id.comment_recycler)
    RecyclerView commentRecycler;

    /**
     * Both layouts live in the header layout inflated in onCreate, so they are looked up in that
     * view instead of being bound with ButterKnife.
     */
    RelativeLayout topInfoLayout, currentCommentLayout;

    private RecyclerView headerRecycler,currentMsgCommentRecycler;

    @BindView(R.id.error_layout)
    RelativeLayout errorLayout;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_dec)
    TextView tv_dec;

    /**
     * Found by id in onCreate, where it is given this activity as its done listener, so pressing
     * send arrives in onDone.
     */
    BottomInputText bottomInput;
    ImageView arrowRightImg, topInfoImg;
    TextView topInfoName;
    EmojiconTextView topInfoSinger;

    private CommentExpandAdapter commentAdapter;
    private Dialog loadingDialog;
    /**
     * Read from the "targetID" extra and sent with every list, post and hot-comment request.
     */
    private String targetId;
    /**
     * Read from the "targetType" extra. initViews calls equals on it, so the extra must be present
     * or the screen fails to start.
     */
    private String targetType;
    /**
     * Set by replyListener when the user taps reply and cleared after a reply is sent. While it is
     * null, onDone always posts a new comment.
     */
    private Comment replyComment = null;
    /**
     * Main comment list. Its items list is the one passed to commentAdapter in onCreate, and
     * getPageCount and isReachedEnd drive paging.
     */
    private LinkedPageCache<Comment> commentCache = new LinkedPageCache<>(12);

    /**
     * Hot comments for the header. Only those with at least one like are stored, and only as page
     * 0.
     */
    private LinkedPageCache<Comment> hotCommentCache = new LinkedPageCache<>(12);
    /**
     * Holds the one comment a message pointed to, shown in its own header list by
     * currentMsgAdapter.
     */
    private LinkedPageCache<Comment> msgCommentCache = new LinkedPageCache<>(12);
    private TextView emptyHint;
    @BindView(R.id.tv_msg_unread)
    TextView msgUnreadHint;
    /**
     * Set to the message comment's target type in onCreate. It stays empty when the screen is not
     * opened from a message, and then bindComments parses no item detail.
     */
    private String itemType = "";

    /**
     * Total shown in the title. Each page from the server overwrites it, and each successful post
     * adds one.
     */
    private int commentCount = 0;
    private int hotCommentCount = 0;
    /**
     * From the "colType" extra, default 0. It picks the empty-list text and is forwarded to
     * HotCommentActivity.
     */
    private int colType;
    private CommentExpandAdapter hotCommentAdapter,currentMsgAdapter;
    private TextView viewMoreTopHint, topCommentTitle,newCommentsText;
    /**
     * music, col and video are filled by bindComments from the item detail and read by the
     * top-info click in onClick to open or play the item.
     */
    private Music music;
    private Col col;
    private Video video = null;

    /**
     * Image picker settings applied once in initCropOptions.
     */
    private ImagePicker cropOptions;

        /**
         * Shared by all three adapters. A Boolean payload hides the keyboard, a Comment toggles
         * its like, and null or any other type is ignored. Set to null in onDestroy.
         */
        ActionCallback actionListener = new ActionCallback() {
            @Override
                    public void onAction(Object object) {
                if (object == null) return;
                if (object instanceof Boolean) {
                    bottomInput.hideKeyboard();
                    return;
                }
                if (object instanceof Comment) {
                    likeComment((Comment) object);
                }
            }
        };

        ActionCallback replyListener = new ActionCallback() {
            @Override
                    public void onAction(Object object) {
                Comment comment = (Comment) object;
                if (comment == null) return;
                replyComment = comment;
                String name = "@" + comment.getUserName() + ":";
                bottomInput.setInputText(comment, name);
            }
        };

    /**
     * Sets up paging for the main list. When the cache reports its end, the footer is switched to
     * the end state without a request. Otherwise loadComments fetches the page whose index equals
     * the current page count.
     */
    private void initLoadMore() {
        commentAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        commentAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (commentCache.isReachedEnd()) {
                    commentAdapter.getLoadMoreModule().loadMoreEnd(true);
                    return;
                }
                loadComments();
            }
        });
    }


    /**
     * Sends a like or unlike for a comment and posts the matching LiveEventBus event with its id.
     * The cached flag and count are not changed here: the observers set up in onCreate call
     * updateLikeState when the event arrives. A user who is not logged in gets the login dialog
     * instead.
     */
    private void likeComment(Comment comment) {
        String userId = UserManager.getInstance().getLoggedInUid();
        if (TextUtils.isEmpty(userId)) {
            LoginDialogHelper.showLoginDialogForSource(this, 3);
            return;
        }

        if (!comment.isLike()) {
            MessageSender.sendCommentLike(userId, comment.getCommentID(), true);
            LiveEventBus.get("notification_post_comment_like").post(comment.getCommentID());
        } else {
            // Unlike is skipped when the count is already below 1, so the minus one that
            // updateLikeState applies cannot take it under zero.
            if (comment.getLikeCount() < 1) return;
            MessageSender.sendCommentLike(userId, comment.getCommentID(), false);
            LiveEventBus.get("notification_post_comment_unlike").post(comment.getCommentID());
        }
    }

    /**
     * Merges one server page into the caches and refreshes every view that depends on it.
     * currentPage is the cache's page count at response time, which is the index of the page being
     * appended. When the screen came from a message, it also fills the message comment list and
     * the top info row for the commented item.
     */
    private void bindComments(CommentsBean commentsBean, int currentPage) {
        bottomInput.setVisibility(View.VISIBLE);
        List<Comment> newCommentsList = new ArrayList<>();
        List<Comment> newHotCommentsList = new ArrayList<>();
        Gson gson = new Gson();
        if (commentsBean.getComments() != null) {
            newCommentsList = commentsBean.getComments();
        }

        // Hot comments with no likes are dropped. For example, likes of 3, 0, 1, 0 and 2 keep
        // three comments.
        if (commentsBean.getHotComments() != null) {
            List<Comment> hotCommentList = commentsBean.getHotComments();
            for (int i = 0; i < hotCommentList.size(); i++) {
                if (hotCommentList.get(i).getLikeCount() > 0) {
                    newHotCommentsList.add(hotCommentList.get(i));
                }
            }
        }
        List<Comment> hotComments = CommentListUtils.markCommentEmoji(newHotCommentsList);
        // Always written as page 0, whatever currentPage is, so hot comments come only from this
        // slot.
        hotCommentCache.appendPage(0, hotComments);


        // The item detail is raw JSON that Gson parses into the type named by itemType. itemCol
        // and music are locals here, while video is written straight to the field. The music field
        // is only updated later in the MUSIC branch.
        Col itemCol = null;
        Music music = null;
        if (commentsBean.getItemDetail() != null) {
            if(itemType.equals("COL")){
                itemCol = gson.fromJson(commentsBean.getItemDetail(), Col.class);
            }else if(itemType.equals("VIDEO")){
                video = gson.fromJson(commentsBean.getItemDetail(), Video.class);
            }else if(itemType.equals("MUSIC")){
                music = gson.fromJson(commentsBean.getItemDetail(), Music.class);
            }
        }
        Comment currentComment = null;
        // Emoji flags for the message comment. If it has a replied-to comment, both the comment
        // and that inner comment are flagged. Otherwise only the comment's own text is flagged,
        // and only when it is not blank.
        if (commentsBean.getCurrentComment() != null) {
            currentComment = commentsBean.getCurrentComment();
            if(currentComment.getBeComment()!=null
                    && (currentComment.getBeComment()==null || !TextUtils.isEmpty(currentComment.getBeComment().getComment()))){
                currentComment.setIsCommentEmoji(EmojiUtils.containsEmojiCode(currentComment.getComment().trim()));
                currentComment.getBeComment().setIsBeCommentEmoji(EmojiUtils.containsEmojiCode(currentComment.getBeComment().getComment().trim()));
            }else if(!TextUtils.isEmpty(currentComment.getComment().trim())) {
                currentComment.setIsCommentEmoji(EmojiUtils.containsEmojiCode(currentComment.getComment().trim()));
            }
        }
        List<Comment> newList = CommentListUtils.markCommentEmoji(newCommentsList);
        commentCache.appendPage(currentPage, newList);
        // The load-more module is first marked complete and is then switched to the end state if
        // this page reached the end. This order keeps the footer showing the end state last.
        commentAdapter.getLoadMoreModule().loadMoreComplete();
        commentAdapter.setList(commentCache.getItems());
        if (commentCache.isReachedEnd()) {
            commentAdapter.getLoadMoreModule().loadMoreEnd(true);
        }
        // The title and the header count both use the server's total, not the number of cached
        // items.
        commentCount = commentsBean.getCommentCount();
        tvTitle.setText(AppUtils.getLocalizedString(this, commentCount,
                R.string.comment_counts_dynamic_1, R.string.comment_counts_dynamic));

        newCommentsText.setText(FormatUtils.formatTargetNumber(commentCount,
                getString(R.string.new_comment_count_single),
                getString(R.string.new_comments_count)));
        // For music targets, the new count is broadcast so other screens listening on this event
        // can update their comment count for targetId.
        if (TextUtils.equals("MUSIC", targetType)) {
            LiveEventBus.get("notification_broadcast_music_comment", SyncMusicItemBean.class)
                    .post(new SyncMusicItemBean(targetId, commentCount, -1, -1, null));
        }
        // The view-more link appears only when there are more hot comments than the three the
        // header adapter is set to show. For example, 5 hot comments show the link, and 3 do not.
        if(topCommentTitle != null){
            hotCommentCount = hotCommentCache.size();
            if(hotCommentCount > 3){
                viewMoreTopHint.setVisibility(View.VISIBLE);
            }else{
                viewMoreTopHint.setVisibility(View.GONE);
            }
            topCommentTitle.setText(FormatUtils.formatTargetNumber(commentsBean.getHotCommentsCount(),
                    getString(R.string.top_comment_count_single),
                    getString(R.string.top_comments_count)));
        }
        hotCommentAdapter.setItemSize(3);
        hotCommentAdapter.notifyDataSetChanged();
        errorLayout.setVisibility(View.GONE);
        // The empty hint depends only on the main cache. The top-comment title is hidden when no
        // hot comment survived the like filter.
        if (commentCache.size() > 0) {
            emptyHint.setVisibility(View.GONE);
        } else {
            emptyHint.setVisibility(View.VISIBLE);
        }
        if(hotCommentCache.size() > 0){
            topCommentTitle.setVisibility(View.VISIBLE);
        }else{
            topCommentTitle.setVisibility(View.GONE);
        }
        showLoading(false);
        // The rest applies only when the screen came from a message and the server returned that
        // comment.
        if(msgComment == null){
            return;
        }
        if(currentComment == null){
            return;
        }
        List<Comment> comments = new ArrayList<>();
        comments.add(currentComment);
        msgCommentCache.appendPage(0, comments);
        // A negative like count stops here, before the list refresh and the top info row.
        if(currentComment.getLikeCount() < 0){
            return;
        }
        if(msgCommentCache != null){
            // Inside this loop msgComment is the cached item, not the field of the same name used
            // after the loop.
            for (Comment msgComment:msgCommentCache.getItems()) {
            if (msgComment.getCommentID().equals(currentComment.getCommentID())) {
                if(currentComment.isLike()) {
                    msgComment.setIsLike("T");
                }else {
                    msgComment.setIsLike("F");
                }
                msgComment.setIsLike(currentComment.getLike());
                msgComment.setLikeCount(msgComment.getLikeCount());
            }
        }
        }
        if(currentMsgAdapter != null) {
            currentMsgAdapter.notifyDataSetChanged();
        }
        if(currentMsgCommentRecycler != null) {
            if(currentMsgAdapter != null) {
                currentMsgAdapter.notifyDataSetChanged();
            }
        }

        // The top info row follows the message's target type. For collections, colType 1 shows the
        // owner name, 5 and 2 show the artist name, and 2 also hides the singer line when there is
        // no name. Other col types leave the singer text unchanged.
        if(msgComment.getTargetType().equals("COL")){
            this.col = itemCol;
            if(itemCol == null || TextUtils.isEmpty(itemCol.getColID())){
                hideTopInfo();
                return;
            }
            ImageLoader.loadImageWithColor(topInfoImg, ItemCache.getInstance()
                            .buildImageUrl(itemCol.getSmIconIdOrLowIconId()),
                    R.drawable.default_col_icon);
            topInfoName.setText(itemCol.getName());
            if (itemCol.getColType() == 1) {
                Ower ower = itemCol.getOwner();
                if (ower!=null){
                    if(ower.getUserName() != null) {
                        topInfoSinger.setText(itemCol.getOwner().getUserName());
                    } else {
                        topInfoSinger.setText(getString(R.string.unknown));
                    }
                }else{
                    topInfoSinger.setText(getString(R.string.unknown));
                }
            } else if (itemCol.getColType() == 5) {
                Artist beArtist = itemCol.getArtist();
                if (beArtist!=null){
                    if(beArtist.getName() != null) {
                        topInfoSinger.setText(itemCol.getArtist().getName());
                    } else {
                        topInfoSinger.setText(getString(R.string.unknown));
                    }
                }else{
                    topInfoSinger.setText(getString(R.string.unknown));
                }
            }else if (itemCol.getColType() == 2) {
                Artist beArtist = itemCol.getArtist();
                if (beArtist!=null){
                    if(beArtist.getName() != null) {
                        topInfoSinger.setText(itemCol.getArtist().getName());
                    } else {
                        topInfoSinger.setText(getString(R.string.unknown));
                        topInfoSinger.setVisibility(View.GONE);
                    }
                }else{
                    topInfoSinger.setText(getString(R.string.unknown));
                    topInfoSinger.setVisibility(View.GONE);
                }
            }
        }else if(msgComment.getTargetType().equals("VIDEO")){
            if(video == null){
                hideTopInfo();
                return;
            }
            ImageLoader.loadImageWithColor(topInfoImg, ItemCache.getInstance()
                    .buildImageUrl(video.getIconID()), R.drawable.blog_default_pic);
            topInfoName.setText(video.getName());
            topInfoSinger.setText(video.getArtist() == null?"":video.getArtist().getName());
        }else if(msgComment.getTargetType().equals("MUSIC")){
            // For music the arrow is hidden, because tapping the row plays the track in onClick
            // rather than opening a page.
            this.music =music;
            if(music == null || TextUtils.isEmpty(music.getMusicID())){
                hideTopInfo();
                return;
            }
            arrowRightImg.setVisibility(View.GONE);
            topInfoImg.setBackground(ShapeDrawables.getRoundRectDrawable(
                    "round_5", getResources().getDimensionPixelSize(R.dimen.radius_5dp)));
            Drawable defDrawable = SkinManager.getInstance().getDefaultImage(this);
            ImageLoader.loadImageWithDrawable(topInfoImg, ItemCache.getInstance()
                    .buildImageUrl(music.getAlbumCover()), defDrawable);
            topInfoName.setText(music.getName());
            // The artist name falls back from the bound artist's name, to the plain artist string,
            // to the localized "unknown". The singer line then reads like "Artist — Album", with
            // "unknown" standing in for a missing album.
            String artistName = "";
            if (music.getBeArtist() != null &&  music.getBeArtist().getName() != null) {
                artistName = music.getBeArtist().getName();
            } else if (!TextUtils.isEmpty(music.getArtist())) {
                artistName = music.getArtist();
            } else {
                artistName = getString(R.string.unknown);
            }
            topInfoName.setText(music.getName());
            topInfoSinger.setText(artistName + " " + "\u2014" + " " +
                    (music.getBeAlbum()==null? getString(R.string.unknown) :
                            music.getBeAlbum().getName()));
        }
    }

    /**
     * Shows a comment or reply the server has just accepted. It sets the emoji flags, prepends the
     * comment to the main list, clears the input, raises the count by one, updates the title and
     * header, and closes the waiting dialog. isComment chooses between the "commented" and
     * "replied" toasts. Nothing happens once the activity is finishing.
     */
    private void onCommentPosted(Comment comment, boolean isComment) {
        if (isFinishing()) {
            return;
        }
        if(comment.getBeComment()!=null
                && (comment.getBeComment()==null || !TextUtils.isEmpty(comment.getBeComment().getComment()))){
            comment.setIsCommentEmoji(EmojiUtils.containsEmojiCode(comment.getComment().trim()));
            comment.getBeComment().setIsBeCommentEmoji(EmojiUtils.containsEmojiCode(comment.getBeComment().getComment().trim()));
        }else if(!TextUtils.isEmpty(comment.getComment().trim())) {
            comment.setIsCommentEmoji(EmojiUtils.containsEmojiCode(comment.getComment().trim()));
        }
        // Prepending puts the new comment at index 0, which loadComments then uses as its paging
        // cursor.
        commentCache.prependItem(comment);
        commentAdapter.notifyDataSetChanged();
        hotCommentAdapter.notifyDataSetChanged();
        bottomInput.reset();
        commentCount += 1;
        tvTitle.setText(AppUtils.getLocalizedString(this, commentCount,
                R.string.comment_counts_dynamic_1, R.string.comment_counts_dynamic));

        newCommentsText.setText(FormatUtils.formatTargetNumber(commentCount,
                getString(R.string.new_comment_count_single),
                getString(R.string.new_comments_count)));
        if (TextUtils.equals("MUSIC", targetType)) {
            LiveEventBus.get("notification_broadcast_music_comment", SyncMusicItemBean.class)
                    .post(new SyncMusicItemBean(targetId, commentCount, -1, -1, null));
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (isComment) {
            ToastUtils.showToastResId(R.string.commented);
        } else {
            ToastUtils.showToastResId(R.string.replied);
        }
        if (commentCache.size() > 0) {
            emptyHint.setVisibility(View.GONE);
        }
        showLoading(false);
    }

    /**
     * When the ad video leaves full screen, the player's muted flag is copied back to the ad view
     * and its voice button is redrawn. The Integer payload itself is not used.
     */
    private void observeAdFullScreenExit() {
        LiveEventBus.get("notification_broadcast_action_ad_video_exit_fullScreen", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer mute) {
                if (adView != null && videoPlayer != null) {
                    adView.setVideoMute(videoPlayer.muted);
                    adView.setVideoVoiceBtStatus();
                }
            }
        });
    }

    /**
     * Picker setup: one image, camera allowed, rectangular crop with a 1000 by 1000 focus area and
     * 800 by 800 output.
     */
    private void initCropOptions() {
        cropOptions = ImagePicker.getInstance();
        cropOptions.setCrop(true);
        cropOptions.setMultiMode(false);
        cropOptions.setShowCamera(true);
        cropOptions.setSelectLimit(1);
        cropOptions.setCropStyle(CropImageView.Style.RECTANGLE);
        cropOptions.setOutputWidth(800);
        cropOptions.setOutputHeight(800);
        cropOptions.setFocusWidth(1000);
        cropOptions.setFocusHeight(1000);
    }
    /**
     * Both listeners are kept in fields so that onDestroy can remove the same instances from the
     * recycler.
     */
    private void addRecyclerListeners() {
        childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        };

        commentRecycler.addOnChildAttachStateChangeListener(childAttachListener);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        commentRecycler.addOnScrollListener(scrollListener);
    }

    private RecyclerView.OnChildAttachStateChangeListener childAttachListener;
    /**
     * Must run after ButterKnife.bind and after targetType and colType are read, since it uses the
     * bound views and both values.
     */
    private void initViews() {

        // Init crop options
        initCropOptions();

        // Asks for the unread comment-message count. A positive count shows the hint with singular
        // or plural text, and zero hides it.
        MessageCountLoader.loadCommentCount(new CountCallback() {
            @Override
            public void onResult(Integer count) {
                if (count.intValue() > 0) {
                    msgUnreadHint.setVisibility(View.VISIBLE);
                    msgUnreadHint.setText(FormatUtils.formatPluralTarget(count.intValue(),
                            CommentActivity.this.getResources().getString(R.string.msg_new_comment),
                            CommentActivity.this.getResources().getString(R.string.msg_new_comments)));
                } else {
                    msgUnreadHint.setVisibility(View.GONE);
                }
            }
        });

        msgUnreadHint.setOnClickListener(this);

        emptyHint = findViewById(R.id.tv_empty_hint);

        // The empty-list text follows the target type, with colType 5 and 2 picking album and
        // artist text for collections. A type not listed keeps the layout's own text.
        if (targetType.equals("MUSIC")) {
            emptyHint.setText(getString(R.string.empty_music_hint));
        } else if (targetType.equals("COL")) {
            if (colType == 5) {
                emptyHint.setText(getString(R.string.empty_comment_hint_albums));
            }else if (colType == 2) {
                emptyHint.setText(getString(R.string.empty_comment_hint_artist));
            } else {
                emptyHint.setText(getString(R.string.empty_comment_hint));
            }
        } else if (targetType.equals("VIDEO")) {
            emptyHint.setText(getString(R.string.empty_video_hint));
        } else if (targetType.equals("EXCLUSIVE")) {
            emptyHint.setText(getString(R.string.empty_post_hint));
        } else if (targetType.equals("BUZZ")) {
            emptyHint.setText(getString(R.string.empty_post_hint));
        } else if (targetType.equals("SHOW")) {
            emptyHint.setText(getString(R.string.empty_comment_hint_show));
        } else if (targetType.equals("EPISODE")) {
            emptyHint.setText(getString(R.string.empty_comment_hint_episode));
        }

        // Hidden until bindComments knows whether the list is empty. The title starts at zero
        // comments for the same reason.
        emptyHint.setVisibility(View.GONE);
        tvTitle.setText(AppUtils.getLocalizedString(this, 0,
                R.string.comment_counts_dynamic_1, R.string.comment_counts_dynamic));
        errorLayout.setOnClickListener(this);
    }

    /**
     * Requests the next page of 12 comments. The page index is the cache's page count, and the
     * cursor is the id of the first cached item. For example, after two pages the request asks for
     * page 2 with the newest cached comment's id. The message comment id is sent only when the
     * screen came from a message.
     */
    private void loadComments() {
        String lastCommentId = null;
        if (commentCache.size() > 0) {
            lastCommentId = commentCache.getItem(0).getCommentID();
        }
        int pageCount = commentCache.getPageCount();
        ApiClient.getMainApi().getTargetComments(
                pageCount, 12,
                lastCommentId, targetId, targetType, msgComment != null? msgComment.getCommentID():null)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommentsBean>() {
                    @Override
                    protected void onFailure(ResultException re) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        showLoading(false);
                        if (re.getCode() == 1) {
                            playlistDeletelayout.setVisibility(View.VISIBLE);
                            if (playlistDeletelayout.getBackground() != null) {
                                playlistDeletelayout.getBackground().setAlpha(200);
                            }
                            playlistDeletelayout.setOnClickListener(CommentActivity.this);
                            tv_dec.setText(re.getDesc());
                        } else {
                            if (pageCount == 0) {
                                errorLayout.setVisibility(View.VISIBLE);
                            } else {
                                commentAdapter.getLoadMoreModule().loadMoreFail();
                            }
                            if (2 != re.getCode()) {
                                showToast(re.getDesc());
                            }
                        }
                    }

                    @Override
                    protected void onData(CommentsBean data) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // The page count is read again at response time. The ad is loaded only for
                        // the first page, using pageCount as captured before the request.
                        bindComments(data, commentCache.getPageCount());
                        if (pageCount == 0) {
                            loadAd(commentCache.getItems());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each request is added to disposables, so the base activity can drop
                        // pending responses.
                        disposables.add(d);
                    }
                });
    }

    /**
     * With no comments there is nothing to place an ad next to. Before a new request starts, the
     * old player's attach listener is removed and the previous display request is released, so
     * repeated loads keep a single ad request.
     */
    private void loadAd(List<Comment> commentList) {
        if(commentList.size() == 0) {
            return;
        }
        if (videoPlayer != null && attachStateListener != null) {
            videoPlayer.removeOnAttachStateChangeListener(attachStateListener);
            attachStateListener = null;
        }
        AdcManager.getInstance().releaseDisplay(adRequest);
        adRequest = AdcManager.getInstance().startDisplayDefault("lite-comment-list", new CommentAdListener(this, commentList));

    }

    /**
     * A static class with only a weak reference to the activity, so a pending ad callback does not
     * keep a closed screen in memory. Every callback checks that the activity still exists and is
     * not finishing.
     */
    public static class CommentAdListener implements AdRequestListener, View.OnClickListener {

        private WeakReference<CommentActivity> activityRef;
        private List<Comment> commentList;

        public CommentAdListener(CommentActivity activity, List<Comment> commentList) {
            this.activityRef = new WeakReference<>(activity);
            this.commentList = commentList;
        }

        @Override
        public void onAdRequestFinished() {

        }

        @Override
        public void onAdLoaded(AdResult adResult) {
            // onAdLoaded replaces any previous ad process, shows the new ad for the comment
            // placement, and takes its video player and voice button. It adds the attach listeners
            // before wiring the close controls to removeAdItem.
            CommentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            AdcManager.getInstance().releaseProcess(activity.adObject);
            activity.adObject = adResult.getAdapter();
            adResult.getAdapter().showWithTag(activity, "lite-comment-list");
            activity.adView = adResult.getAdapter().getView();
            if (activity.adView != null) {
                activity.videoPlayer = activity.adView.getVideoPlayer();
                activity.videoVoiceBt = activity.adView.getVideoVoiceBt();
                // attachAdListeners reads videoPlayer, so the player has to be assigned first.
                activity.attachAdListeners();

                activity.adView.setCloseListener(this);
                View closeView = activity.adView.getCloseView();
                if(closeView != null){
                    closeView.setOnClickListener(this);
                }

            }

            activity.commentAdapter.setAdView(activity.adView);
            // Ad placeholder goes third, or last in shorter lists
            Comment ad = new Comment("ad", true);
            // For example, a list of 2 comments gets the placeholder at index 2, the end, and a
            // list of 12 gets it at index 2, between the second and third comments.
            if(commentList.size() < 3) {
                commentList.add(commentList.size(), ad);
            } else {
                commentList.add(2,ad);
            }
            activity.commentAdapter.setList(commentList);
            // Exposure tracking for the previous ad is stopped before a tracker is started for
            // this result.
            ExposureTracker.stop(activity.adHolder);
            activity.adHolder = ExposureTracker.startForAd(adResult);
        }

        /**
         * Handles both the ad view's close listener and its close view. It removes the
         * placeholder, then reports the close.
         */
        @Override
        public void onClick(View v) {
            CommentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            removeAdItem(activity);
            AdEventReporter.onAdViewClosed(activity.adView, activity.adObject);
        }

        /**
         * Releases the ad process and its exposure tracker, then removes the first item whose id
         * is "ad" and whose ad flag is set. The adapter's ad view is cleared before the row is
         * removed.
         */
        private void removeAdItem(CommentActivity activity) {
            if (activity.commentAdapter != null) {
                AdcManager.getInstance().releaseProcess(activity.adObject);
                ExposureTracker.stop(activity.adHolder);

                List<Comment> adapterData = activity.commentAdapter.getData();

                int index = -1;
                for (int i = 0; i < adapterData.size(); i++) {
                    if ("ad".equals(adapterData.get(i).getCommentID()) &&
                            adapterData.get(i).isAd()) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    activity.commentAdapter.setAdView(null);
                    activity.commentAdapter.remove(index);
                }

            }
        }

    }

    /**
     * Applies a like or unlike event to every cached copy of a comment, in the main, hot and
     * message caches. Each match gets the "T" or "F" flag and its count moved by one, e.g. 4
     * becomes 5 on like. All three adapters are then refreshed. In the main cache, the walk stops
     * at the first null item.
     */
    private void updateLikeState(String commentId, boolean isLike) {
        if(commentCache != null){
            for (Comment comment:commentCache.getItems()) {
                if(comment == null){
                    break;
                }
                if (comment.getCommentID().equals(commentId)) {
                    comment.setIsLike((isLike? "T": "F"));
                    comment.setLikeCount(isLike? comment.getLikeCount() + 1: comment.getLikeCount() - 1);
                }
            }
        }

        if(hotCommentCache != null){
            for (Comment comment:hotCommentCache.getItems()) {
                if (comment.getCommentID().equals(commentId)) {
                    comment.setIsLike((isLike? "T": "F"));
                    comment.setLikeCount(isLike? comment.getLikeCount() + 1: comment.getLikeCount() - 1);
                }
            }
        }

        if(msgCommentCache != null){
            for (Comment comment:msgCommentCache.getItems()) {
                if (comment.getCommentID().equals(commentId)) {
                    comment.setIsLike((isLike? "T": "F"));
                    comment.setLikeCount(isLike? comment.getLikeCount() + 1: comment.getLikeCount() - 1);
                }
            }
        }

        if(commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        if(hotCommentAdapter != null) {
            hotCommentAdapter.notifyDataSetChanged();
        }
        if(currentMsgAdapter != null) {
            currentMsgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a reply with its text trimmed of trailing whitespace and the image ids as a JSON array
     * string, or an empty string when there is no image. On success, the text is stored with
     * CommentPostGuard, which onDone asks before the next post.
     */
    private void postReply(String str, JSONArray imgList, String commentId) {
        ApiClient.getMainApi().replyComment(AppUtils2.trimTrailingWhitespace(str),
                imgList == null ? "" : imgList.toString(), commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<Comment>() {
                    @Override
                    protected void onFailure(ResultException re) {
                        if (isFinishing()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.postToastText(re.getDesc());
                        showLoading(false);
                    }

                    @Override
                    protected void onData(Comment data) {
                        CommentPostGuard.getInstance().saveLastPost(str);
                        onCommentPosted(data, false);
                        AppEventTracker.reportComment();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }


    /**
     * There are three paths. With no image the reply is sent at once. A remote gif URL is sent as
     * it is. Any other image is compressed to a temp file and uploaded as the multipart "file"
     * part, and the returned "sourceID" becomes the image entry. If the input box is blank when
     * the upload returns, only the dialog is closed.
     */
    private void postReplyWithImage(String str,String commentId) {
        if(bottomInput.getImageItem() == null){
            postReply(str,null,commentId);
           return;
        }
        if(bottomInput.getImageItem().path.endsWith("gif") &&bottomInput.getImageItem().path.startsWith("http")){
            List<String> imgList = new ArrayList<>();
            imgList.add(bottomInput.getImageItem().path);
            postReply(str,new JSONArray(imgList),commentId);
            return;
        }
        ImageItem imageItem = new ImageItem();
        imageItem.path = bottomInput.getImageItem().path;
        BitmapUtils.compressImageItem(BitmapUtils.compressBitmapFromFile(imageItem, 200),imageItem,200);

        File file = new File(imageItem.tempPath);

        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part multipartBody =
                MultipartBody.Part.createFormData("file", file.getName(), body);
        ApiClient.getUploadApi().uploadFile(multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException re) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.
                                postToastText(re.getDesc() == null? getString(R.string.prompt_network_error):re.getDesc());

                    }

                    @Override
                    protected void onData(JsonObject data) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        String input = bottomInput.getEditInput().getText().toString();
                        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(AppUtils2.removeWhitespace(input))) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return;
                        }
                        String imageSrc = data.get("sourceID").getAsString();
                        List<String> imgList = new ArrayList<>();
                        imgList.add(imageSrc);

                        JSONArray array = new JSONArray(imgList);
                        postReply(str,array,commentId);


                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });


    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout when it is hidden.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The ad state below is set by CommentAdListener.onAdLoaded and read by the lifecycle methods,
     * onBackPressed and the mute handlers.
     */
    private BPAdNativeInfo.BPAdBean adBean;
    private BPJZVideoPlayer videoPlayer;
    private AdAdapter adObject;
    private ImageView videoVoiceBt;
    private View loadingView;
    /**
     * Whether the ad player view is currently in the window. onResume passes it on so the ad video
     * resumes only if it is visible.
     */
    private boolean attached;
    private ExposureTracker adHolder;
    private AdLoader2 adRequest;
    private AdView adView;
    private View.OnAttachStateChangeListener attachStateListener;

    /**
     * Resumes the ad video when its view is attached and pauses it by resetting when detached.
     * Both require the player's data source to contain its current URL and the player state not to
     * be 1. The listener is kept so that loadAd and onDestroy can remove it.
     */
    private void attachAdListeners() {
        if (videoPlayer != null) {
            videoPlayer.addOnAttachStateChangeListener(attachStateListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    attached = true;
                    if (videoPlayer != null && videoPlayer.jzDataSource != null && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl()) && videoPlayer.state != 1) {
                        if (adView != null) {
                            adBean = adView.getBpAdData();
                        }
                        AdUtils.resumeAdVideo(videoPlayer, videoVoiceBt, true, adBean);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    attached = false;
                    if (videoPlayer != null && videoPlayer.jzDataSource != null && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl()) && videoPlayer.state != 1) {
                        AdUtils.resetAdPlayer(videoPlayer);
                    }
                }
            });
        }
    }

    /**
     * Posts a new top-level comment on the target. Text and images are handled as in postReply. On
     * success the dialog is closed and the text is stored with CommentPostGuard before
     * onCommentPosted prepends the comment.
     */
    private void postComment(JSONArray imgList,String str) {
        ApiClient.getMainApi().
                postComment(AppUtils2.trimTrailingWhitespace(str), targetId,
                        imgList == null ? "" : imgList.toString(), targetType)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<Comment>() {
                    @Override
                    protected void onFailure(ResultException re) {
                        if (isFinishing()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.postToastText(re.getDesc());
                        showLoading(false);
                    }

                    @Override
                    protected void onData(Comment data) {
                        if (isFinishing()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        CommentPostGuard.getInstance().saveLastPost(str);
                        onCommentPosted(data, true);
                        AppEventTracker.reportComment();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Follows the same three image paths as postReplyWithImage. Unlike the reply path, once the
     * upload succeeds the comment is always posted, without checking the input box again.
     */
    private void postCommentWithImage(String str) {
        if(bottomInput.getImageItem() == null){
            postComment(null,str);
            return;
        }
        if(bottomInput.getImageItem().path.endsWith("gif") &&bottomInput.getImageItem().path.startsWith("http")){
            List<String> imgList = new ArrayList<>();
            imgList.add(bottomInput.getImageItem().path);
            postComment(new JSONArray(imgList), str);
            return;
        }

        ImageItem imageItem = new ImageItem();
        imageItem.path = bottomInput.getImageItem().path;
        BitmapUtils.compressImageItem(BitmapUtils.compressBitmapFromFile(imageItem, 200),imageItem,200);
        File file = new File(imageItem.tempPath);

        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("file", file.getName(), body);
        ApiClient.getUploadApi().uploadFile(multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException re) {
                        if (isFinishing()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.
                                postToastText(re.getDesc() == null?  getString(R.string.prompt_network_error):re.getDesc());
                    }

                    @Override
                    protected void onData(JsonObject data) {
                        if (isFinishing()) {
                            return;
                        }
                        String imageSrc = data.get("sourceID").getAsString();
                        List<String> imgList = new ArrayList<>();
                        imgList.add(imageSrc);

                        JSONArray array = new JSONArray(imgList);
                        postComment(array,str);

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });


    }
    @BindView(R.id.play_list_delete_layout)
    RelativeLayout playlistDeletelayout;

    /**
     * Called when the item detail is missing or has no id, so the header shows no empty item row.
     */
    public void hideTopInfo(){
        topInfoLayout.setVisibility(View.GONE);
    }
    /**
     * From the "fromMsgComment" extra and null on a normal open. It decides whether the header
     * shows the item and the message comment.
     */
    private Comment msgComment;


    @Override
    public void resetTrackView(boolean useNewTrackPoint) {
        if (commentAdapter != null) {
            commentAdapter.resetTrackView(useNewTrackPoint);
        }
    }


    /**
     * Fetches the player from the ad view again, then applies the mute to the view, its button and
     * the player, but only while the video is playing.
     */
    public void updateAdMute(boolean mute) {
        if (adView != null) {
            videoPlayer = adView.getVideoPlayer();
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                adView.setVideoMute(mute);
                adView.setVideoVoiceBtStatus();
                AdUtils.setMute(videoPlayer,mute);
            }
        }
    }

    public void showToast(String desc) {
        if (isFinishing()) {
            return;
        }
        ToastUtils.postToastText(desc);
    }

    private RecyclerView.OnScrollListener scrollListener;
    /**
     * The dialog is built only once, so desc is applied only on the first call and later calls
     * show the earlier text. It cannot be cancelled by the user, so the post handlers must dismiss
     * it.
     */
    public void showWaitingDialog(String desc) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dialog);
            loadingDialog.setContentView(R.layout.dialog_common_waiting);
            if (!TextUtils.isEmpty(desc)) {
                TextView msgText = loadingDialog.findViewById(R.id.popup_content);
                msgText.setText(desc);
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }


    /**
     * Active tracking checks every visible item of the main list, and inactive tracking falls back
     * to automatic checks.
     */
    @Override
    public void setTrackPointActive(boolean active) {
        if (commentAdapter != null) {
            com.obrerel.util.trackpoint.ExposureTracker visibilityTracker = commentAdapter.mVisibilityTracker;
            if (visibilityTracker != null) {
                if (active) {
                    visibilityTracker.checkAll();
                } else {
                    visibilityTracker.checkAuto();
                }
            }
        }
    }

    @Override
    public void onDone(EditText editText) {
        String str = editText.getText().toString();

        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(AppUtils2.removeWhitespace(str))) {
            if(bottomInput.getImageItem() == null){
            ToastUtils.showToastResId(R.string.prompt_input_your_comment);
            return;
        }
        }
        // Stops when CommentPostGuard refuses this text. No toast is shown and no dialog is
        // opened.
        if (!CommentPostGuard.getInstance().checkCanPost(str)) {
            return;
        }
        if (replyComment == null) {
            // 发表评论
            postCommentWithImage(str);
        } else {
            String name = "@" + replyComment.getUserName() + ":";
            if (str.indexOf(name) == 0) {

                if (str.length() == name.length() && bottomInput.getImageItem() ==null) {
                    ToastUtils.showToastResId(R.string.prompt_input_your_comment);
                    return;
                }
                String inputString = str.substring(name.length(), str.length());

                if ((TextUtils.isEmpty(inputString) || TextUtils.isEmpty(AppUtils2.removeWhitespace(inputString))) && bottomInput.getImageItem() ==null) {
                    ToastUtils.showToastResId(R.string.prompt_input_your_comment);
                    return;
                }

                // 回复评论
                postReplyWithImage(inputString,replyComment.getCommentID());
                // Cleared only on the reply path, so a target whose prefix was deleted stays set
                // for the next send.
                replyComment = null;
            } else {
                // 发表评论
                postCommentWithImage(str);
            }

        }
        bottomInput.hideKeyboard();
        showWaitingDialog(getString(R.string.please_waiting));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A playing ad video takes the back press first, then an open emoji panel is closed. Only when
     * neither applies does the activity go back.
     */
    @Override
    public void onBackPressed() {
        if (AdUtils.isPlayingVideo(videoPlayer)) {
            if(videoPlayer!=null) {
                videoPlayer.onBackClick();
                return;
            }
        }
        if (bottomInput.hideEmojiPanel()) return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // Opens the comment messages screen and hides the hint right away, without waiting for
            // a new count.
            case R.id.tv_msg_unread:
                Intent intent = new Intent(this, MessageCommentsActivity.class);
                intent.putExtra("fromNotify", 1);
                intent.putExtra("toActivity", "message_activity");
                startActivity(intent);
                msgUnreadHint.setVisibility(View.GONE);
                break;
            // Retries the first page after a failure, with the loading bar shown.
            case R.id.error_layout:
                errorLayout.setVisibility(View.GONE);
                showLoading(true);
                loadComments();
                break;
            case R.id.view_more_top_hint:
                Intent hotCommentsIntent = new Intent(this, HotCommentActivity.class);
                hotCommentsIntent.putExtra("targetID", targetId);
                hotCommentsIntent.putExtra("targetType", targetType);
                hotCommentsIntent.putExtra("colType",colType);
                startActivity(hotCommentsIntent);
                break;
            // Opens or plays the commented item. Collections with colType 2 open the artist page
            // with the target id. Other collections open the collection page through a new Col
            // that carries only the id and type. Videos open the detail page, and music plays a
            // one-track list from index 0 without triggering an ad.
            case R.id.top_info_layout:
                if (msgComment == null) {
                    return;
                }
                if(msgComment.getTargetType().equals("COL")) {
                    if (col == null) return;
                    if(col.getColType() == 2 ){
                        ArtistsDetailActivity.launchAndTrack(CommentActivity.this, "" + msgComment.getTargetID(), null);
                    }else{
                        Col itemCol = new Col();
                        itemCol.setColID("" + msgComment.getTargetID());
                        itemCol.setColType(col.getColType());
                        DetailColActivity.startColPageSimple(this, itemCol, null);
                    }
                }else if(msgComment.getTargetType().equals("VIDEO")) {
                    if (video == null) break;
                    NavigationUtils.openVideoDetail(this, video.getVideoSource(), String.valueOf(msgComment.getTargetID()), false, null);
                }else if(msgComment.getTargetType().equals("MUSIC")) {
                    if (music == null) return;
                   List<MusicFile> musicFileList = Collections.singletonList(MusicFile.newMusicFile(music));
                    PlayParamBean paramBean = new PlayParamBean();
                    paramBean.setSelected(0);
                    paramBean.setTrackListType(0);
                    paramBean.setOkResultHandler(0);
                    paramBean.setOnlyForPremiumHanlder(0);
                    paramBean.setTriggerAd(false);
                    PalmMusicPlayer.getInstance().playWithParams(musicFileList, paramBean);
                }
                break;
        }
    }

    /**
     * The order matters. The extras are read first because initViews and the header use them, and
     * the views are bound before initViews. The adapters and the header exist before the first
     * loadComments, and itemType is set from msgComment before any response can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(CommentActivity.this);
        targetId = getIntent().getStringExtra("targetID");
        targetType = getIntent().getStringExtra("targetType");
        colType = getIntent().getIntExtra("colType",0);
        msgComment = (Comment) getIntent().getSerializableExtra("fromMsgComment");

        setContentView(R.layout.activity_new_comment);
        ButterKnife.bind(this);
        bottomInput = findViewById(R.id.bottomInput);
        bottomInput.setOnDoneListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        initViews();

        View headerView = View.inflate(this, R.layout.item_comment_header_layout, null);
        topInfoLayout = headerView.findViewById(R.id.top_info_layout);
        currentCommentLayout = headerView.findViewById(R.id.current_comment_layout);
        headerRecycler = headerView.findViewById(R.id.header_recycler);
        arrowRightImg = headerView.findViewById(R.id.arr_right_img);
        topInfoImg = headerView.findViewById(R.id.img_top_info);
        topInfoName = headerView.findViewById(R.id.tv_top_info_name);
        topInfoSinger = headerView.findViewById(R.id.tv_top_info_singer);
        viewMoreTopHint = headerView.findViewById(R.id.view_more_top_hint);
        viewMoreTopHint.setOnClickListener(this);
        topCommentTitle = headerView.findViewById(R.id.title_top_comment_tx);
        newCommentsText =  headerView.findViewById(R.id.txtNewComments);
        newCommentsText.setText(FormatUtils.formatTargetNumber(0,
                getString(R.string.new_comment_count_single),
                getString(R.string.new_comments_count)));
        currentMsgCommentRecycler = headerView.findViewById(R.id.current_msg_comment_recycler);
        if (msgComment!=null){
            topInfoLayout.setVisibility(View.VISIBLE);
            itemType = msgComment.getTargetType();
            currentCommentLayout.setVisibility(View.VISIBLE);
        }else{
            topInfoLayout.setVisibility(View.GONE);
            currentCommentLayout.setVisibility(View.GONE);
        }
        topInfoLayout.setOnClickListener(this);
         headerRecycler.setLayoutManager(new LinearLayoutManager(this,
                 RecyclerView.VERTICAL, false));
         // The three adapters share both listeners, and each one is built over its own cache's
         // items list.
         hotCommentAdapter = new CommentExpandAdapter(this,hotCommentCache.getItems(),actionListener,replyListener);
        headerRecycler.setAdapter(hotCommentAdapter);

        currentMsgCommentRecycler.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        currentMsgAdapter = new CommentExpandAdapter(this,msgCommentCache.getItems(),actionListener,replyListener);
        currentMsgCommentRecycler.setAdapter(currentMsgAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        commentRecycler.setLayoutManager(layoutManager);
        commentAdapter = new CommentExpandAdapter(this, commentCache.getItems(), actionListener, replyListener);
        commentRecycler.setAdapter(commentAdapter);
        // Because the header is added to the main adapter, the hot comments and the message
        // comment scroll together with the comment list.
        commentAdapter.addHeaderView(headerView);
        commentAdapter.initTrackPointData(commentRecycler, "COMMENT", null, true);

        initLoadMore();
        showLoading(true);
        loadComments();
        // likeComment's events come back here. Only String ids are handled, and the cached like
        // state is updated from them.
        LiveEventBus.get("notification_post_comment_like").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (o instanceof String) {
                    updateLikeState((String) o, true);
                }
            }
        });

        LiveEventBus.get("notification_post_comment_unlike").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (o instanceof String) {
                    updateLikeState((String) o, false);
                }
            }
        });

        // The music play or pause flag is passed on as the ad video's mute state.
        LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean mute) {
                updateAdMute(mute);
            }
        });
        addRecyclerListeners();

        observeAdFullScreenExit();
    }

    /**
     * Tears down in order: the dialog, the exposure trackers, the adapter listeners and
     * subscriptions, the callbacks, the ad player's attach listener, the ad request, process and
     * tracker, and the recycler listeners. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        if (commentAdapter != null) {
            com.obrerel.util.trackpoint.ExposureTracker visibilityTracker = commentAdapter.mVisibilityTracker;
            if (visibilityTracker != null) {
                visibilityTracker.release();
            }
        }

        if (hotCommentAdapter != null) {
            com.obrerel.util.trackpoint.ExposureTracker visibilityTracker = hotCommentAdapter.mVisibilityTracker;
            if (visibilityTracker != null) {
                visibilityTracker.release();
            }
        }

        if (commentAdapter != null) {
            commentAdapter.clearAllListener();
            commentAdapter.clearDisposableLists();
        }
        if (hotCommentAdapter != null) {
            hotCommentAdapter.clearAllListener();
            hotCommentAdapter.clearDisposableLists();
        }

        if (currentMsgAdapter != null) {
            currentMsgAdapter.clearDisposableLists();
        }
        replyComment = null;
        replyListener = null;
        actionListener = null;
        if (videoPlayer != null && attachStateListener != null) {
            videoPlayer.removeOnAttachStateChangeListener(attachStateListener);
            attachStateListener = null;
        }
        AdcManager.getInstance().releaseDisplay(adRequest);
        AdcManager.getInstance().releaseProcess(adObject);
        ExposureTracker.stop(adHolder);

        if(this.commentRecycler != null) {
            this.commentRecycler.removeOnChildAttachStateChangeListener(childAttachListener);
            this.commentRecycler.removeOnScrollListener(scrollListener);
        }

        super.onDestroy();
    }

    /**
     * Pauses the ad and resets its player, marks the web ad as hidden with 0, and pauses exposure
     * tracking. All video players are released only when an ad player exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AdPlaybackUtil.pause(adObject);
        AdUtils.resetAdPlayer(videoPlayer);

        if (adView != null && adView.getBpWebView() != null) {
            adView.getBpWebView().adVisibleChange(0);
        }
        ExposureTracker.pause(adHolder);

        if(videoPlayer != null) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * Mirrors onPause: it resumes the ad and, if the player is attached, its video, marks the web
     * ad as visible with 1, and resumes exposure tracking. If the placement is now blocked for VIP
     * users, the first item with id "ad" is removed from the list.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adBean = adView.getBpAdData();
        }
        AdPlaybackUtil.resume(adObject);
        AdUtils.resumeAdVideo(videoPlayer, videoVoiceBt, attached, adBean);
        if (adView != null && adView.getBpWebView() != null) {
            adView.getBpWebView().adVisibleChange(1);
        }

        ExposureTracker.resume(adHolder);

        if (AdcManager.getInstance().isVipBlocked("lite-comment-list")) {
            if (commentAdapter != null && commentAdapter.getData().size() > 0) {
                boolean needNotify = false;
                for (Iterator<Comment> iterator = commentAdapter.getData().iterator(); iterator.hasNext(); ) {
                    if (TextUtils.equals("ad", iterator.next().getCommentID())) {
                        iterator.remove();
                        needNotify = true;
                        break;
                    }
                }
                if (needNotify) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }

    }
}
