/*
 * Drives a video detail screen with two row types: one row holds a nested list of recommended
 * videos with a fold/unfold toggle, and the other holds a nested comment list. The comment list's
 * header shows hot comments, the comment a message pointed to, and a card for the item that
 * comment belongs to. Each section's inner adapter is built on its first bind and guarded by
 * isLoadedVideo or isLoadedComment; later comment binds only feed a new page into viewPageCache
 * through drawResponseCommentData. Three LinkedPageCache instances back the three
 * CommentExpandAdapter instances, so like toggles and submitted comments edit those caches and
 * then refresh the adapters. The host screen calls clickComment, clicklikemit,
 * drawResponseSubmitCommentData and the tracking methods, which expect the relevant rows to have
 * been bound first.
 */
package com.obrerel.ui.video.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.download.msg.MessageSender;
import com.obrerel.biz.emoj.EmojiUtils;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Col;
import com.obrerel.model.Comment;
import com.obrerel.model.Music;
import com.obrerel.model.Video;
import com.obrerel.model.VideoDetailGroup;
import com.obrerel.model.net.CommentsBean;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.comment.activity.HotCommentActivity;
import com.obrerel.ui.comment.adapter.CommentExpandAdapter;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.home.adapter.DetailRecommendVideoAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.CommentListUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.FormatUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.google.gson.Gson;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.image.ImageLoader;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-type adapter over VideoDetailGroup rows; the item type of each row selects the layout
 * registered for it in the constructor, and convert dispatches on that same type.
 */
public class DetailVideoAdapter extends BaseMultiItemQuickAdapter<VideoDetailGroup, BaseViewHolderEx> {

    /**
     * These values are both the registered item types and the cases convert switches on, so they
     * must stay distinct and match what the row data reports.
     */
    public static final int LAYOUT_VIDEO = 0;
    public static final int LAYOUT_COMMENT = 1;

    private Context mContext;

    /**
     * 讨论区
     */
    private RecyclerView commentRecyclerView;

    private View commentHeaderView;
    /**
     * Set after the comment row's first bind; later binds skip rebuilding the list and header and
     * only hand the new page to drawResponseCommentData.
     */
    private boolean isLoadedComment;
    /**
     * Set only when a bind carried a video list, so a bind whose item had no list leaves the
     * section to be rebuilt on the next bind.
     */
    private boolean isLoadedVideo;
    private RelativeLayout topInfoLayout;
    private RelativeLayout currentMsgLayout;
    private RecyclerView headerRecycler;
    private RecyclerView currentMsgCommentRecycler;
    private View loadingView;

    /**
     * 视频列表
     */
    private View videoHeaderView;
    private RecyclerView videoRecyclerView;
    private Dialog mLoadingDlg;

    private TextView mEmptyCommentHint;

    /**
     * Running total that drawResponseCommentData raises by each response's count and
     * drawResponseSubmitCommentData raises by one per posted comment; it feeds the new-comments
     * title.
     */
    private int commentCount = 0;
    /**
     * Grows by the hot cache size on the first comment response only; a value above 3 shows the
     * "view more" hint.
     */
    private int topCommentCount;

    private DetailRecommendVideoAdapter videoAdapter;

    private CommentExpandAdapter commentExpandAdapter;
    private CommentExpandAdapter currentMsgCommentAdapter;
    private CommentExpandAdapter topAdapter;
    /**
     * Paged main comments; its items are what commentExpandAdapter shows, pages are appended by
     * index, and isReachedEnd decides when load-more stops.
     */
    private LinkedPageCache<Comment> viewPageCache = new LinkedPageCache<>(12);
    /**
     * Hot comments for the header list; drawResponseCommentData always appends them as page 0.
     */
    private LinkedPageCache<Comment> hotCommentViewPageCache = new LinkedPageCache<>(12);
    /**
     * Holds the comment the opening message referred to, shown by currentMsgCommentAdapter in the
     * header.
     */
    private LinkedPageCache<Comment> currentCommentViewPageCache = new LinkedPageCache<>(12);

    private RelativeLayout upDownArrowLayout;
    private NestedScrollView videoDetailNestedScrollView;
    private RoundImageView topInfoImg;
    private TextView topInfoName, topInfoSinger, topComments, newComments, viewMoreTopHint;
    private String videoID;
    /**
     * Filled from the message comment in initCommentHeaderView; while empty, none of the
     * item-detail branches in drawResponseCommentData match, so nothing is parsed.
     */
    private String mFromMessageType = "";
    /**
     * Null when the screen was not opened from a message; then the top card and current-comment
     * block stay hidden and drawResponseCommentData returns early.
     */
    private Comment mFromMessageComment;
    /**
     * Assigned from the parsed item detail for COL targets; the header card's click handler reads
     * its type to choose between the artist page and the collection page.
     */
    private Col mCol;
    private ImageView arrRightImg;
    /**
     * Parsed from the item detail for VIDEO targets; the header card uses it both to draw itself
     * and to open the video on tap.
     */
    private Video video;
    private View spacing_b;
    /**
     * Both callbacks are passed unchanged to every CommentExpandAdapter this class creates.
     */
    private ActionCallback clickLikeRefreshListener;
    private ActionCallback clickCommentRefreshListener;

    /**
     * Only stores references and registers the two layouts; videoHeaderView is attached later,
     * when the video row is first bound.
     */
    public DetailVideoAdapter(Context mContext, String videoID, NestedScrollView videoDetailNestedScrollView, Comment comment, View videoHeaderView, List<VideoDetailGroup> data, ActionCallback clickLikeRefreshListener, ActionCallback clickCommentRefreshListener) {
        super(data);
        addItemType(LAYOUT_VIDEO, R.layout.item_detail_video_list);
        addItemType(LAYOUT_COMMENT, R.layout.item_detail_video_comments);
        this.mContext = mContext;
        this.videoID = videoID;
        this.videoDetailNestedScrollView = videoDetailNestedScrollView;
        this.mFromMessageComment = comment;
        this.videoHeaderView = videoHeaderView;
        this.clickLikeRefreshListener = clickLikeRefreshListener;
        this.clickCommentRefreshListener = clickCommentRefreshListener;
    }

    @Override
    public void convert(BaseViewHolderEx helper, VideoDetailGroup item) {
        // Both row layouts must contain a list with this id, since the same lookup serves both
        // sections and the result is used without a null check.
        RecyclerView innerRecyclerView = helper.getViewOrNull(R.id.video_inner_item_recycler);
        switch (helper.itemViewType()) {
            case LAYOUT_VIDEO:
                convertVideo(helper, innerRecyclerView, item);
                break;
            case LAYOUT_COMMENT:
                convertComment(helper, innerRecyclerView, item);
                break;
        }
    }

    private void convertVideo(BaseViewHolderEx helper, RecyclerView innerRecyclerView, VideoDetailGroup item) {
        // Rebuilding would create a new adapter and move the header view again, so a section that
        // already has data returns at once.
        if (isLoadedVideo) {
            return;
        }
        videoRecyclerView = innerRecyclerView;
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // A missing video list bean gives the adapter a null list instead of throwing.
        videoAdapter = new DetailRecommendVideoAdapter(mContext, R.layout.video_detail_recycler_item, item.getVideoListBean() == null ? null : item.getVideoListBean().getVideos());
        videoRecyclerView.setAdapter(videoAdapter);
        // Registers this list for visibility tracking under the "VIDEODETAIL" tag; checkVisibility
        // and destroyCheckVisibility later drive and release that tracker.
        videoAdapter.initTrackPointData(videoRecyclerView,"VIDEODETAIL",null,true);
        //- Add HeaderView---------
        if (videoAdapter.getHeaderLayout() == null) {
            // A view can have only one parent, so the header is detached before being added;
            // removeAllViews clears every child of that parent, not only this header.
            ViewGroup parent = (ViewGroup) videoHeaderView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            videoAdapter.addHeaderView(videoHeaderView);
        }
        // The item size is 4 in the collapsed state and 11 after the fold-down arrow is tapped;
        // the fold-up handler sets it back to 4.
        videoAdapter.setItemSize(4);
        upDownArrowLayout = helper.getViewOrNull(R.id.up_down_arrow_layout);
        ImageView detailImgSingle = helper.getViewOrNull(R.id.rl_fold_down);
        ImageView detailImgAll = helper.getViewOrNull(R.id.rl_fold_up);
        // The fold-down arrow appears only with more than three videos, so 3 videos leave it
        // invisible and 5 show it; INVISIBLE keeps its space in the layout.
        if (videoAdapter.getData() != null && videoAdapter.getData().size() > 3) {
            detailImgSingle.setVisibility(View.VISIBLE);
        } else {
            detailImgSingle.setVisibility(View.INVISIBLE);
        }
        detailImgAll.setVisibility(View.INVISIBLE);
        // The two arrows swap visibility on each tap, so exactly one of them is visible once the
        // list holds more than three videos.
        detailImgSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoAdapter.setItemSize(11);
                videoAdapter.notifyDataSetChanged();
                detailImgSingle.setVisibility(View.INVISIBLE);
                detailImgAll.setVisibility(View.VISIBLE);
            }
        });
        detailImgAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoAdapter.setItemSize(4);
                videoAdapter.notifyDataSetChanged();
                // The measured height is read right after notifyDataSetChanged and before the next
                // layout pass, so the outer view scrolls back by the expanded height.
                videoDetailNestedScrollView.scrollBy(0, -videoRecyclerView.getMeasuredHeight());
                detailImgSingle.setVisibility(View.VISIBLE);
                detailImgAll.setVisibility(View.INVISIBLE);
            }
        });
        // Marking the section loaded only when data exists lets a later bind with the real list
        // build it properly.
        if (item.getVideoListBean() != null) {
            isLoadedVideo = true;
        }
    }

    private void convertComment(BaseViewHolderEx helper, RecyclerView innerRecyclerView, VideoDetailGroup item) {
        // The first bind creates the header, the empty hint and the main adapter; later binds fall
        // through to appending data only.
        if (!isLoadedComment) {
            commentRecyclerView = innerRecyclerView;
            // The header must exist before the adapter is created, because addHeaderView follows
            // immediately.
            initCommentHeaderView();
            loadingView = helper.getViewOrNull(R.id.loading_view);
            //设置提示信息
            mEmptyCommentHint = helper.getViewOrNull(R.id.tv_empty_hint);
            mEmptyCommentHint.setText(mContext.getString(R.string.empty_video_hint));
            // The hint starts hidden; drawResponseCommentData shows it only when the main cache is
            // empty.
            mEmptyCommentHint.setVisibility(View.GONE);
            commentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            // The adapter starts from the cache's current items; drawResponseCommentData later
            // calls setList with the cache's items after each page is appended.
            commentExpandAdapter = new CommentExpandAdapter(mContext, viewPageCache.getItems(), clickLikeRefreshListener, clickCommentRefreshListener);
            commentExpandAdapter.addHeaderView(commentHeaderView);
            commentRecyclerView.setAdapter(commentExpandAdapter);
            commentExpandAdapter.initTrackPointData(commentRecyclerView,"VIDEODETAIL",null,true);
        }
        // Runs on every bind, and the flag passed is its value before this bind, so the first call
        // sees false and sets the hot-comment count and title once.
        drawResponseCommentData(item.getCommentsBean(), item.getPageIndex(), isLoadedComment);
        isLoadedComment = true;
    }

    private void initCommentHeaderView() {
        // Inflated without a parent because it is added as a header of commentExpandAdapter rather
        // than into this row's layout.
        commentHeaderView = View.inflate(mContext, R.layout.item_comment_header_layout, null);
        topInfoLayout = commentHeaderView.findViewById(R.id.top_info_layout);
        currentMsgLayout = commentHeaderView.findViewById(R.id.current_comment_layout);
        headerRecycler = commentHeaderView.findViewById(R.id.header_recycler);
        arrRightImg = commentHeaderView.findViewById(R.id.arr_right_img);
        topInfoImg = commentHeaderView.findViewById(R.id.img_top_info);
        topInfoImg.setRadius(0);
        topInfoName = commentHeaderView.findViewById(R.id.tv_top_info_name);
        topInfoSinger = commentHeaderView.findViewById(R.id.tv_top_info_singer);
        topComments = commentHeaderView.findViewById(R.id.title_top_comment_tx);
        spacing_b = commentHeaderView.findViewById(R.id.spacing_b);
        newComments = commentHeaderView.findViewById(R.id.txtNewComments);
        // commentCount is still 0 here; drawResponseCommentData replaces this text once a response
        // arrives.
        newComments.setText(FormatUtils.formatTargetNumber(commentCount, mContext.getString(R.string.new_comment_count_single), mContext.getString(R.string.new_comments_count)));
        currentMsgCommentRecycler = commentHeaderView.findViewById(R.id.current_msg_comment_recycler);
        viewMoreTopHint = commentHeaderView.findViewById(R.id.view_more_top_hint);
        viewMoreTopHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full hot-comment list for this video, passing its id and the "VIDEO"
                // target type.
                Intent in = new Intent(mContext, HotCommentActivity.class);
                in.putExtra("targetID", videoID);
                in.putExtra("targetType", "VIDEO");
                mContext.startActivity(in);
            }
        });

        // The top card and the current-comment block are shown only for screens opened from a
        // message, and the comment's target type is stored for parsing later responses.
        if (mFromMessageComment != null) {
            topInfoLayout.setVisibility(View.VISIBLE);
            mFromMessageType = mFromMessageComment.getTargetType();
            currentMsgLayout.setVisibility(View.VISIBLE);
        } else {
            topInfoLayout.setVisibility(View.GONE);
            currentMsgLayout.setVisibility(View.GONE);
        }

        topInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until the message comment and the matching parsed item exist,
                // since both are needed to choose a destination.
                if (mFromMessageComment == null) {
                    return;
                }

                if (mFromMessageComment.getTargetType().equals("COL")) {
                    // mCol is set only after a response has been parsed, so earlier taps are
                    // ignored.
                    if (mCol == null) {
                        return;
                    }

                    // Collection type 2 opens the artist page with the target id; any other type
                    // opens the collection page with a Col carrying only id and type.
                    if (mCol.getColType() == 2) {
                        SourceEvtData baseComponentSourceEvtData = new SourceEvtData("VideoDetail", "VideoDetail");
                        ArtistsDetailActivity.launchAndTrack(mContext, mFromMessageComment.getTargetID()+"", baseComponentSourceEvtData);
                    } else {
                        Col col = new Col();
                        col.setColID(mFromMessageComment.getTargetID()+"");
                        col.setColType(mCol.getColType());
                        DetailColActivity.startColPageSimple(mContext, col, null);
                    }

                } else if (mFromMessageComment.getTargetType().equals("VIDEO")) {
                    // The video is parsed from the response's item detail, so a tap before that
                    // arrives does nothing.
                    if (video == null) {
                        return;
                    }
                    NavigationUtils.openVideoDetail(mContext, video.getVideoSource(), String.valueOf(mFromMessageComment.getTargetID()), false, new SourceEvtData("Videos", "Videos"));
                } else if (mFromMessageComment.getTargetType().equals("EXCLUSIVE")) {

                }
            }
        });

        headerRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Hot comments get their own adapter over the hot cache; drawResponseCommentData sets its
        // item size to 3.
        topAdapter = new CommentExpandAdapter(mContext, hotCommentViewPageCache.getItems(), clickLikeRefreshListener, clickCommentRefreshListener);
        headerRecycler.setAdapter(topAdapter);

        currentMsgCommentRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The current-message block uses a third adapter over its own cache, so a like toggle has
        // to update all three caches.
        currentMsgCommentAdapter = new CommentExpandAdapter(mContext, currentCommentViewPageCache.getItems(), clickLikeRefreshListener, clickCommentRefreshListener);
        currentMsgCommentRecycler.setAdapter(currentMsgCommentAdapter);
    }


    public void clickComment() {
        // Scrolls to where the comment row starts, the video list height plus the arrow bar
        // height; it needs the video row to have been bound, or both fields are null.
        videoDetailNestedScrollView.smoothScrollTo(0, videoRecyclerView.getMeasuredHeight() + upDownArrowLayout.getMeasuredHeight());
    }

    public void clicklikemit(final Comment comment) {
        // Toggles a like: without a logged-in uid it shows the login dialog with source 3 and
        // stops, otherwise it sends the like change and patches every cached copy.
        String uid = UserManager.getInstance().getLoggedInUid();
        if (TextUtils.isEmpty(uid)) {
            LoginDialogHelper.showLoginDialogForSource((Activity) mContext, 3);
            return;
        }
        // Liking sets "T" and adds one on every entry with the same comment id in all three
        // caches, since the loops do not stop at the first match; a count of 5 becomes 6.
        if (!comment.isLike()) {
            MessageSender.sendCommentLike(uid, comment.getCommentID(), true);
            /**
             * 用户数据变化时要更新本地缓存
             */
            if (viewPageCache != null) {
                List<Comment> commentList = viewPageCache.getItems();
                Comment cache;
                for (Comment comm : commentList) {
                    // In the main cache the scan stops at the first null entry, so entries after
                    // it are not checked.
                    if (comm == null) {
                        break;
                    }
                    if (comm.getCommentID().equals(comment.getCommentID())) {
                        cache = comm;
                        cache.setIsLike("T");
                        cache.setLikeCount(cache.getLikeCount() + 1);
                    }
                }
            }
            if (hotCommentViewPageCache != null) {
                List<Comment> commentList = hotCommentViewPageCache.getItems();
                Comment cache;
                for (Comment comm : commentList) {
                    if (comm.getCommentID().equals(comment.getCommentID())) {
                        cache = comm;
                        cache.setIsLike("T");
                        cache.setLikeCount(cache.getLikeCount() + 1);
                    }
                }
            }
            if (currentCommentViewPageCache != null) {
                List<Comment> commentList = currentCommentViewPageCache.getItems();
                Comment cache;
                for (Comment comm : commentList) {
                    if (comm.getCommentID().equals(comment.getCommentID())) {
                        cache = comm;
                        cache.setIsLike("T");
                        cache.setLikeCount(cache.getLikeCount() + 1);
                    }
                }
            }
            // The caches are edited first and the adapters refreshed afterwards, so the redraw
            // shows the new like state.
            if (commentExpandAdapter != null) {
                commentExpandAdapter.notifyDataSetChanged();
            }
            if (topAdapter != null) {
                topAdapter.notifyDataSetChanged();
            }
            if (currentMsgCommentAdapter != null) {
                currentMsgCommentAdapter.notifyDataSetChanged();
            }
            currentMsgCommentRecycler.getAdapter().notifyDataSetChanged();
            commentRecyclerView.getAdapter().notifyDataSetChanged();
            headerRecycler.getAdapter().notifyDataSetChanged();
        } else {
            // Unliking is skipped when the passed comment shows fewer than one like, which stops
            // this path from taking a count of 0 to -1.
            if (comment.getLikeCount() < 1) {
                return;
            }
            // On the unlike path the adapters are refreshed before the caches change; the
            // recyclers' adapters are refreshed again after the edits.
            if (commentExpandAdapter != null) {
                commentExpandAdapter.notifyDataSetChanged();
            }
            if (topAdapter != null) {
                topAdapter.notifyDataSetChanged();
            }
            if (currentMsgCommentAdapter != null) {
                currentMsgCommentAdapter.notifyDataSetChanged();
            }
            // Unliking sets "F" and subtracts one on each matching entry, so a count of 6 becomes
            // 5.
            MessageSender.sendCommentLike(uid, comment.getCommentID(), false);
            /**
             * 用户数据变化时要更新本地缓存
             */
            if (viewPageCache != null) {
                List<Comment> commentList = viewPageCache.getItems();
                Comment cache;
                for (Comment comm : commentList) {
                    if (comm == null) {
                        break;
                    }
                    if (comm.getCommentID().equals(comment.getCommentID())) {
                        cache = comm;
                        cache.setIsLike("F");
                        cache.setLikeCount(cache.getLikeCount() - 1);
                    }
                }
            }
            if (hotCommentViewPageCache != null) {
                List<Comment> commentList = hotCommentViewPageCache.getItems();
                Comment cache;
                for (Comment comm : commentList) {
                    if (comm.getCommentID().equals(comment.getCommentID())) {
                        cache = comm;
                        cache.setIsLike("F");
                        cache.setLikeCount(cache.getLikeCount() - 1);
                    }
                }
            }
            if (currentCommentViewPageCache != null) {
                List<Comment> commentList = currentCommentViewPageCache.getItems();
                Comment cache;
                for (Comment comm : commentList) {
                    if (comm.getCommentID().equals(comment.getCommentID())) {
                        cache = comm;
                        cache.setIsLike("F");
                        cache.setLikeCount(cache.getLikeCount() - 1);
                    }
                }
            }
            currentMsgCommentRecycler.getAdapter().notifyDataSetChanged();
            commentRecyclerView.getAdapter().notifyDataSetChanged();
            headerRecycler.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * 接收评论的数据
     */
    private void drawResponseCommentData(CommentsBean vpbean, int pageIndex,
                                         boolean isLoadedComment) {
        // Handles one comments response: it filters hot comments, parses the item detail, flags
        // emoji, appends the page, updates counts and visibility, and then fills the message
        // comment and the top card. vpbean must not be null.
        List<Comment> commentList = new ArrayList<>();
        List<Comment> hotCommentList = new ArrayList<>();
        Gson gson = new Gson();
        // A response with no comment list appends an empty page, which still leaves the load-more
        // and empty-hint logic to run.
        if (vpbean.getComments() != null) {
            commentList = vpbean.getComments();
        }
        if (vpbean.getHotComments() != null) {
            List<Comment> oldHotCommentList = vpbean.getHotComments();
            // Only hot comments with at least one like are kept, so like counts [5, 0, 2] keep two
            // entries.
            for (int i = 0; i < oldHotCommentList.size(); i++) {
                if (oldHotCommentList.get(i).getLikeCount() > 0) {
                    hotCommentList.add(oldHotCommentList.get(i));
                }
            }

        }
        hotCommentList = CommentListUtils.markCommentEmoji(hotCommentList);
        // Hot comments are appended as page 0 on every response, including later pages of the main
        // list.
        hotCommentViewPageCache.appendPage(0, hotCommentList);
        Col col = null;
        Music music = null;
        // The item detail is parsed with Gson into the type named by the message's target type;
        // only the VIDEO result goes into a field, while col and music are used further down.
        if (vpbean.getItemDetail() != null) {
            if (mFromMessageType.equals("COL")) {
                col = gson.fromJson(vpbean.getItemDetail(), Col.class);
            } else if (mFromMessageType.equals("VIDEO")) {
                video = gson.fromJson(vpbean.getItemDetail(), Video.class);
            } else if (mFromMessageType.equals("MUSIC")) {
                music = gson.fromJson(vpbean.getItemDetail(), Music.class);

            }
        }
        Comment currentcomment = null;
        // When the quoted comment has non-empty text, both the comment and the quoted text get
        // emoji flags; otherwise only the comment's own non-blank text is checked.
        if (vpbean.getCurrentComment() != null) {
            currentcomment = vpbean.getCurrentComment();
            if (currentcomment.getBeComment() != null && (currentcomment.getBeComment() == null ||
                    !TextUtils.isEmpty(currentcomment.getBeComment().getComment()))) {
                currentcomment.setIsCommentEmoji(EmojiUtils.containsEmojiCode(currentcomment.getComment().trim()));
                if (currentcomment.getBeComment() != null) {
                    currentcomment.getBeComment().setIsBeCommentEmoji(EmojiUtils.containsEmojiCode(currentcomment.getBeComment().getComment().trim()));
                }
            } else if (!TextUtils.isEmpty(currentcomment.getComment().trim())) {
                currentcomment.setIsCommentEmoji(EmojiUtils.containsEmojiCode(currentcomment.getComment().trim()));
            }
        }
        commentList = CommentListUtils.markCommentEmoji(commentList);
        // The page goes in at the response's index, and the adapter is then handed the cache's
        // items instead of the raw page.
        viewPageCache.appendPage(pageIndex, commentList);
        // The pending load-more is always completed, and the end state is set only when the cache
        // reports it reached the last page.
        commentExpandAdapter.getLoadMoreModule().loadMoreComplete();
        commentExpandAdapter.setList(viewPageCache.getItems());
        if (viewPageCache.isReachedEnd()) {
            commentExpandAdapter.getLoadMoreModule().loadMoreEnd(true);
        }

        commentExpandAdapter.notifyDataSetChanged();
        // Each response's count is added to the total, so two responses reporting 30 give 60.
        commentCount += vpbean.getCommentCount();
        newComments.setText(FormatUtils.formatTargetNumber(commentCount, mContext.getString(R.string.new_comment_count_single), mContext.getString(R.string.new_comments_count)));

        // Runs only on the first response; with 4 hot comments topCommentCount becomes 4 and the
        // "view more" hint shows, with 3 it stays hidden.
        if (!isLoadedComment && topComments != null) {
            topCommentCount += hotCommentViewPageCache.size();
            if (topCommentCount > 3) {
                viewMoreTopHint.setVisibility(View.VISIBLE);
            } else {
                viewMoreTopHint.setVisibility(View.GONE);
            }
            topComments.setText(FormatUtils.formatTargetNumber(vpbean.getHotCommentsCount(), mContext.getString(R.string.top_comment_count_single), mContext.getString(R.string.top_comments_count)));
        }

        // The header list's item size is 3, the same number above which the "view more" hint
        // appears.
        topAdapter.setItemSize(3);
        topAdapter.notifyDataSetChanged();
        headerRecycler.getAdapter().notifyDataSetChanged();

        // The empty hint follows the size of the whole main cache, not just the latest page.
        if (viewPageCache.size() > 0) {
            mEmptyCommentHint.setVisibility(View.GONE);
        } else {
            mEmptyCommentHint.setVisibility(View.VISIBLE);
        }

        // With no hot comments, both the hot title and the spacing under it are hidden.
        if (hotCommentViewPageCache.size() <= 0) {
            spacing_b.setVisibility(View.GONE);
            topComments.setVisibility(View.GONE);
        } else {
            spacing_b.setVisibility(View.VISIBLE);
            topComments.setVisibility(View.VISIBLE);
        }

        // The rest only applies to screens opened from a message whose response carries the
        // current comment.
        if (mFromMessageComment == null) {
            return;
        }
        if (currentcomment == null) {
            return;
        }
        List<Comment> currentMsgCommentList = new ArrayList<>();
        currentMsgCommentList.add(currentcomment);
        // The current comment is always stored as page 0 of its own cache.
        currentCommentViewPageCache.appendPage(0, currentMsgCommentList);
        // A negative like count stops here, before the like sync and before the top card is
        // filled.
        if (currentcomment.getLikeCount() < 0) {
            return;
        }
        // The like state is synced onto each cached entry with the same id; the value from getLike
        // is written last, so that value is the one that remains.
        if (currentCommentViewPageCache != null) {
            List<Comment> commentList2 = currentCommentViewPageCache.getItems();
            Comment cache;
            for (Comment comm : commentList2) {
                if (comm.getCommentID().equals(currentcomment.getCommentID())) {
                    cache = comm;
                    if (currentcomment.isLike()) {
                        cache.setIsLike("T");
                    } else {
                        cache.setIsLike("F");
                    }
                    cache.setIsLike(currentcomment.getLike());
                    cache.setLikeCount(cache.getLikeCount());
                }
            }
        }

        // Both the adapter field and the recycler's adapter are refreshed so the current-comment
        // block redraws.
        if (currentMsgCommentAdapter != null) {
            currentMsgCommentAdapter.notifyDataSetChanged();
        }
        currentMsgCommentRecycler.getAdapter().notifyDataSetChanged();
        if (currentMsgCommentRecycler != null && currentMsgCommentAdapter != null) {
            currentMsgCommentAdapter.notifyDataSetChanged();
            currentMsgCommentRecycler.getAdapter().notifyDataSetChanged();
        }

        if (mFromMessageComment.getTargetType().equals("COL")) {
            // mCol is assigned even when null, so the card's click handler then ignores taps.
            mCol = col;
            // A collection with an id fills the card; the subtitle is the owner name for type 1,
            // the artist name for types 5 and 2, or the "unknown" string when those are missing.
            if (col != null && !TextUtils.isEmpty(col.getColID())) {
                ImageLoader.loadImageWithColor(topInfoImg, ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId()), R.drawable.default_col_icon);
                topInfoName.setText(col.getName());
                if (col.getColType() == 1) {
                    if (col.getOwner() != null && col.getOwner().getUserName() != null) {
                        topInfoSinger.setText(col.getOwner().getUserName());
                    } else {
                        topInfoSinger.setText(mContext.getString(R.string.unknown));
                    }
                } else if (col.getColType() == 5) {
                    if (col.getArtist() != null && col.getArtist().getName() != null) {
                        topInfoSinger.setText(col.getArtist().getName());
                    } else {
                        topInfoSinger.setText(mContext.getString(R.string.unknown));
                    }
                } else if (col.getColType() == 2) {
                    if (col.getArtist() != null && col.getArtist().getName() != null) {
                        topInfoSinger.setText(col.getArtist().getName());
                    } else {
                        topInfoSinger.setText(mContext.getString(R.string.unknown));
                        // For type 2 without an artist the "unknown" text is set and then hidden,
                        // leaving only the name.
                        topInfoSinger.setVisibility(View.GONE);
                    }
                }
            } else {
                // A collection without an id hides the card.
                hideTopLayout();
            }
        } else if (mFromMessageComment.getTargetType().equals("VIDEO")) {
            // A missing video returns without hiding the card.
            if (video == null) {
                return;
            }
            ImageLoader.loadImageWithColor(topInfoImg, ItemCache.getInstance().buildMediaUrl(video.getIconID()), R.drawable.default_col_icon);
            topInfoName.setText(video.getName());
            topInfoSinger.setText(video.getArtist() == null ? "" : video.getArtist().getName());
        } else if (mFromMessageComment.getTargetType().equals("MUSIC")) {
            if (music == null || TextUtils.isEmpty(music.getMusicID())) {
                hideTopLayout();
            } else {
                // The right arrow is hidden because the card's click handler has no MUSIC branch,
                // so tapping does nothing.
                arrRightImg.setVisibility(View.GONE);
                Drawable place = null;
                // The skin manager gives the placeholder drawable shown while the album cover
                // loads.
                place = SkinManager.getInstance().setDefaultImage(mContext, topInfoImg, true);
                ImageLoader.loadImageWithDrawable(topInfoImg, ItemCache.getInstance().buildMediaUrl(music.getAlbumCover()), place);
                String artistName = "";
                topInfoName.setText(music.getName());
                // The subtitle is the linked artist's name, else the plain artist text, else
                // "unknown", followed by " — " and the album name, so artist "A" and album "B"
                // read "A — B".
                if (music.getBeArtist() != null && music.getBeArtist().getName() != null) {
                    artistName = music.getBeArtist().getName();
                } else {
                    if (!TextUtils.isEmpty(music.getArtist())) {
                        artistName = music.getArtist();
                    } else {
                        artistName = mContext.getString(R.string.unknown);
                    }
                }
                topInfoName.setText(music.getName());
                topInfoSinger.setText(artistName + " — " + (music.getBeAlbum() == null ? mContext.getString(R.string.unknown) : music.getBeAlbum().getName()));
            }
        }
    }


    public void drawResponseSubmitCommentData(Comment commentBean, boolean isHadVerifiedMobile) {
        // Handles the server's reply to a posted comment; the waiting dialog is dismissed first so
        // it never stays up, even when the activity is finishing.
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }

        // mContext must be an Activity; once it is finishing, nothing more is drawn.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        // Emoji flags follow the same rule as the current comment in drawResponseCommentData.
        if (commentBean.getBeComment() != null && (commentBean.getBeComment() == null ||
                !TextUtils.isEmpty(commentBean.getBeComment().getComment()))) {
            commentBean.setIsCommentEmoji(EmojiUtils.containsEmojiCode(commentBean.getComment().trim()));
            if (commentBean.getBeComment() != null) {
                commentBean.getBeComment().setIsBeCommentEmoji(EmojiUtils.containsEmojiCode(commentBean.getBeComment().getComment().trim()));
            }
        } else if (!TextUtils.isEmpty(commentBean.getComment().trim())) {
            commentBean.setIsCommentEmoji(EmojiUtils.containsEmojiCode(commentBean.getComment().trim()));
        }
        // The new comment is prepended so it appears at the top of the main list.
        viewPageCache.prependItem(commentBean);
        if (commentExpandAdapter != null) {
            commentExpandAdapter.notifyDataSetChanged();
        }
        if (topAdapter != null) {
            topAdapter.notifyDataSetChanged();
        }
        if (headerRecycler.getAdapter() != null) {
            headerRecycler.getAdapter().notifyDataSetChanged();
        }
        // Adds one to the running total and redraws the title, so 12 becomes 13.
        commentCount += 1;
        newComments.setText(FormatUtils.formatTargetNumber(commentCount, mContext.getString(R.string.new_comment_count_single), mContext.getString(R.string.new_comments_count)));

        // The toast is chosen by the flag: "commented" when true, "replied" when false.
        if (isHadVerifiedMobile) {
            ToastUtils.showToastResId(R.string.commented);
        } else {
            ToastUtils.showToastResId(R.string.replied);
        }
        // Only hides the empty hint; it never shows it, because a prepend cannot leave the cache
        // empty.
        if (viewPageCache.size() > 0) {
            mEmptyCommentHint.setVisibility(View.GONE);
        }
    }

    public void showWaitingDialog(String message) {
        // The dialog is built once and reused, and the message is applied only at creation, so
        // later calls show the first call's text.
        if (mLoadingDlg == null) {
            mLoadingDlg = new Dialog(mContext, R.style.dialog);
            mLoadingDlg.setContentView(R.layout.dialog_common_waiting);
            if (!TextUtils.isEmpty(message))
                ((TextView) mLoadingDlg.findViewById(R.id.popup_content)).setText(message);
            // The dialog cannot be cancelled by the user; it closes only when
            // drawResponseSubmitCommentData dismisses it or a caller uses getLoadingDlg.
            mLoadingDlg.setCanceledOnTouchOutside(false);
            mLoadingDlg.setCancelable(false);
        }
        mLoadingDlg.show();
    }

    public void checkVisibility(int position) {
        // Position 0 runs the tracker's checkAuto, and any other position runs checkAll, for both
        // the video and the main comment lists.
        if (videoAdapter != null && videoAdapter.mVisibilityTracker != null) {
            if (position == 0) videoAdapter.mVisibilityTracker.checkAuto();
            else videoAdapter.mVisibilityTracker.checkAll();
        }

        if (commentExpandAdapter != null && commentExpandAdapter.mVisibilityTracker != null) {
            if (position == 0) commentExpandAdapter.mVisibilityTracker.checkAuto();
            else commentExpandAdapter.mVisibilityTracker.checkAll();
        }
    }

    public void destroyCheckVisibility() {
        // Releases the two visibility trackers and clears the disposable lists of the three
        // comment adapters; the video adapter has no such list cleared here.
        if (videoAdapter != null && videoAdapter.mVisibilityTracker != null) {
            videoAdapter.mVisibilityTracker.release();
        }
        if (commentExpandAdapter != null && commentExpandAdapter.mVisibilityTracker != null) {
            commentExpandAdapter.mVisibilityTracker.release();
        }
        if (commentExpandAdapter != null)
            commentExpandAdapter.clearDisposableLists();
        if (topAdapter != null)
            topAdapter.clearDisposableLists();
        if (currentMsgCommentAdapter != null)
            currentMsgCommentAdapter.clearDisposableLists();
    }

    public void resetTrackView(boolean delete) {
        // Passes the flag to the video adapter and the main comment adapter only; the header
        // adapters are not tracked.
        if (videoAdapter != null) videoAdapter.resetTrackView(delete);
        if (commentExpandAdapter != null) commentExpandAdapter.resetTrackView(delete);
    }

    public LinkedPageCache<Comment> getViewPageCache() {
        // Returns the cache object itself, so callers see and change the same pages the main list
        // uses.
        return viewPageCache;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void hideTopLayout() {
        // Needs the comment header to have been built, or topInfoLayout is null.
        topInfoLayout.setVisibility(View.GONE);
    }

    public Dialog getLoadingDlg() {
        return mLoadingDlg;
    }

    public View getLoadingView() {
        // Null until the comment row has been bound for the first time.
        return loadingView;
    }

}
