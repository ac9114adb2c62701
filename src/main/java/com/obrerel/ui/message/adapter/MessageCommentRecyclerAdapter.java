/*
 * Binds Message items, each carrying a Comment, to list rows, and convert picks by the message's
 * command string how the reply text, the quoted earlier comment and a card for the commented
 * playlist, artist, song or video are filled. All text goes through setcontentChangeLink, which
 * turns ${hrefN} placeholders into coloured, clickable " @ name" ranges built from the comment's
 * link infos. Taps on the text or the row open CommentMoreDialog with the five callbacks given to
 * the constructor. Card, name and avatar taps navigate or play with the shared sourceEvtData and
 * then send a click event, and setTrackData binds a tracking event keyed by message id to each
 * row.
 */
package com.obrerel.ui.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.emoj.EmojiconTextView;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.kit.function.EmojiBeCommentExpandableTextView;
import com.obrerel.kit.function.EmojiCommentExpandableTextView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.CommentMoreDialog;
import com.obrerel.model.Col;
import com.obrerel.model.Comment;
import com.obrerel.model.CommentLinkInfo;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.home.adapter.CommentLinkSpan;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.biz.emoj.EmojiUtils;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;

import app.evl.tracking.EvlTracker;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageCommentRecyclerAdapter extends TrackPointAdapter<Message> {


    private ActionCallback mHideDialogListener;
    private Activity mContext;
    /**
     * These callbacks are handed on unchanged to CommentMoreDialog on each text or row tap; the
     * adapter itself calls only mClickItemHideEmojListener, and only when it is not null.
     */
    private ActionCallback mClickCommentRefreshListener;
    private ActionCallback mRequestBlogUrlListener;
    private ActionCallback mHideEmojListener;
    private ActionCallback mClickItemHideEmojListener;
    private ActionCallback mDelCommentListener;
    /**
     * Passed with every navigation and playback the card, name and avatar start. The listeners
     * read this field when tapped, not when bound, so setSourceEvtData also changes what rows
     * already on screen send.
     */
    private SourceEvtData sourceEvtData = new SourceEvtData("Notification_Messages","Notification_Messages");

    public MessageCommentRecyclerAdapter(Context context, List<Message> data, ActionCallback mClickCommentRefreshListener,
                                         ActionCallback mRequestBlogUrlListener,
                                         ActionCallback mHideEmojListener,
                                         ActionCallback mClickItemHideEmojListener,
                                         ActionCallback mDelCommentListener) {
        // Every row uses this one layout. comment_more_layout, report_iv and the other ids used in
        // convert without a null check must exist in it.
        super(R.layout.new_item_message_comment_layout, data);
        // The context is cast here, so anything that is not an Activity fails at construction with
        // ClassCastException.
        mContext = (Activity) context;
        this.mRequestBlogUrlListener = mRequestBlogUrlListener;
        this.mClickCommentRefreshListener = mClickCommentRefreshListener;
        this.mHideEmojListener = mHideEmojListener;
        this.mClickItemHideEmojListener = mClickItemHideEmojListener;
        this.mDelCommentListener = mDelCommentListener;
    }

    /**
     * Fills a playlist-comment row. The comment goes to the main text and the expandable comment
     * view. The expandable quoted view gets the my_comment string, ": " and the playlist name. The
     * quote line and its background are hidden, and the card shows the playlist with a tap that
     * opens its page.
     */
    private void initPlaylist(Message message,EmojiconTextView tvContent ,EmojiconTextView tvAtContent, Comment comment, EmojiCommentExpandableTextView expandCommentDes, EmojiBeCommentExpandableTextView expandBeCommentDes,
                              RelativeLayout rlAlbum, ImageView ivIconAlbum, TextView tvNameAlbum, TextView tvTypeAlbum,View bg_view_layout) {
        tvAtContent.setVisibility(View.VISIBLE);
        // Only the last visibility call counts, so the quote line ends hidden.
        tvAtContent.setVisibility(View.GONE);
        rlAlbum.setVisibility(View.VISIBLE);
        bg_view_layout.setVisibility(View.GONE);
        ivIconAlbum.setVisibility(View.VISIBLE);
        String mycomment = mContext.getString(R.string.my_comment)+": " ;
        Col col = message.getCol();
        if (col != null) {
            mycomment = mycomment + col.getName();
        }
        // Trailing whitespace is trimmed, and any attached sources add " [Picture]". For example,
        // "nice  " with one source becomes "nice [Picture]".
        String commentStr= AppUtils2.trimTrailingWhitespace(comment.getComment());
        List<String> sources = comment.getSources();
        if(sources != null && sources.size()!=0){
            commentStr=commentStr+" [Picture]";
        }
        // Plain text is set first, so the views show it if setcontentChangeLink returns early or
        // swallows an exception; otherwise that call replaces it.
        tvContent.setText(commentStr);
        expandCommentDes.setText(commentStr);
        expandBeCommentDes.setText(mycomment);
        setcontentChangeLink(commentStr,tvContent,comment,expandCommentDes,null,true,comment.getIsCommentEmoji(),message);

        if (col != null) {

            ImageLoader.loadImageWithColor(ivIconAlbum,ItemCache.getInstance()
                    .buildMediaUrl(col.getSmIconIdOrLowIconId()),R.drawable.default_col_icon);
            tvNameAlbum.setText(col.getName());
            tvTypeAlbum.setText(mContext.getString(R.string.playlist));
            rlAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is opened from the comment's target id with type 1. The Col
                    // supplies only the icon and the name.
                    DetailColActivity.startByColIdWithType(mContext, message.getComment().getTargetID() + "", 1,sourceEvtData);
                    setClickPoint();
                }
            });

        } else {
            clearAttachment(rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum, R.drawable.default_col_icon);
        }
    }
    /**
     * Fills the card for a COL target. The label follows colType: 5 album, 1 playlist, 2 artist,
     * and any other value playlist. Type 2 opens the artist page for the comment's target id.
     * Other types open the collection page.
     */
    private void initCol(Message message,RelativeLayout rlAlbum, ImageView ivIconAlbum, TextView tvNameAlbum, TextView tvTypeAlbum){
        Col col = message.getCol();
        if (col != null) {
            ImageLoader.loadImageWithColor(ivIconAlbum,ItemCache.getInstance()
                    .buildMediaUrl(col.getSmIconIdOrLowIconId()), R.drawable.default_col_icon);
            tvNameAlbum.setText(col.getName());
            if(col.getColType()==5){
                tvTypeAlbum.setText(mContext.getString(R.string.album));
            }else if(col.getColType()==1){
                tvTypeAlbum.setText(mContext.getString(R.string.playlist));
            }else if(col.getColType()==2){
                tvTypeAlbum.setText(mContext.getString(R.string.artist));
            }else{
                tvTypeAlbum.setText(mContext.getString(R.string.playlist));
            }
            if(col.getColType()==2){
                rlAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArtistsDetailActivity.launchAndTrack(mContext, message.getComment().getTargetID() + "",sourceEvtData);

                        setClickPoint();
                    }
                });
            }else{
                rlAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page gets a new Col that holds only the target id and the loaded
                        // col's type.
                        Col targetCol = new Col();
                        targetCol.setColID(message.getComment().getTargetID() + "");
                        targetCol.setColType(col.getColType());
                        DetailColActivity.startColPageSimple(mContext, targetCol,sourceEvtData);
                        setClickPoint();
                    }
                });
            }


        } else {
            clearAttachment(rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum, R.drawable.default_col_icon);
        }
    }

    /**
     * Fills the card for a MUSIC target. When the song is present, a tap starts playing it at
     * once.
     */
    private void initMusic(Message message,RelativeLayout rlAlbum, ImageView ivIconAlbum, TextView tvNameAlbum, TextView tvTypeAlbum){
        Music music = message.getMusic();
        if (music != null) {
            ImageLoader.loadImageWithColor(ivIconAlbum,ItemCache.getInstance()
                    .buildMediaUrl(music.getAlbumCover()), R.drawable.default_col_icon);
            tvNameAlbum.setText(music.getName());
            tvTypeAlbum.setText(mContext.getString(R.string.song));
        } else {
            clearAttachment(rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum, R.drawable.default_col_icon);
        }
        // With no song the listener stays null, as clearAttachment left it. Otherwise the tap
        // replaces it.
        rlAlbum.setOnClickListener(music == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player gets a one-element list made from this song, and setSelected(0)
                // points at that element.
                List<MusicFile> songs = Collections.singletonList(MusicFile.newMusicFile(music));
                PlayParamBean param = new PlayParamBean();
                param.setSelected(0);
                param.setTrackListType(0);
                param.setSourceEvtData(sourceEvtData);
                param.setOkResultHandler(-1);
                param.setOnlyForPremiumHanlder(0);
                param.setTriggerAd(false);
                PalmMusicPlayer.getInstance().playWithParams(songs, param);
                setClickPoint();
            }
        });
    }

    /**
     * Fills the card for a VIDEO target. A tap opens the video detail from its source and id. The
     * blog placeholder is used both while loading and when there is no video.
     */
    private void initVideo(Message message,RelativeLayout rlAlbum, ImageView ivIconAlbum, TextView tvNameAlbum, TextView tvTypeAlbum){
        Video video = message.getVideo();
        if (video != null) {
            ImageLoader.loadImageWithColor(ivIconAlbum,ItemCache.getInstance()
                    .buildMediaUrl(video.getIconID()), R.drawable.blog_default_pic);
            tvNameAlbum.setText(video.getName());
            tvTypeAlbum.setText(mContext.getString(R.string.video));
            rlAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.openVideoDetail(mContext,video.getVideoSource(),video.getVideoID(),false,sourceEvtData);
                    setClickPoint();
                }
            });
        } else {
            clearAttachment(rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum, R.drawable.blog_default_pic);
        }
    }
    /**
     * A message without its target shows the placeholder and no texts, and the row does nothing
     * on a tap, so a recycled row keeps nothing of the previous one.
     */
    private void clearAttachment(RelativeLayout rlAlbum, ImageView ivIconAlbum, TextView tvNameAlbum, TextView tvTypeAlbum, int placeholder) {
        ImageLoader.loadImageWithColor(ivIconAlbum, null, placeholder);
        tvNameAlbum.setText("");
        tvTypeAlbum.setText("");
        rlAlbum.setOnClickListener(null);
    }

    private void reportComment(Comment comment) {
    }

    /**
     * Sends one item-click event carrying the current network state. It follows every card, name
     * and avatar tap, including taps that showed the login dialog instead of a page.
     */
    private void setClickPoint(){
        EvtData data = new EvtData();
        data.setNetworkState();
        EvlEvent mEvlEvent = EvlEventFactory
                .buildItemClickEvent("NOTIFICATION_Messages_Comments_Click", data);
        EvlTracker.getInstance().sendEvent(mEvlEvent);
    }
    /**
     * The tracking data comes from the first present of col, music and video, in that order, so a
     * message with both a col and a song is reported as the col. With none of them the event
     * carries an empty data object. The same event, keyed by message id, is bound to the whole row
     * and to the card.
     */
    private void setTrackData(BaseViewHolderEx holder, Message item){
        EvtData evtData = new EvtData();
        Col col = item.getCol();
        Music music = item.getMusic();
        Video video = item.getVideo();
        if(col != null){
            evtData.setItemID(col.getItemID());
            evtData.setItemType(col.getBeanType());
            evtData.setRcmdEngine(col.getRcmdEngine());
            evtData.setRcmdEngineVersion(col.getRcmdEngineVersion());
        }else if(music != null){
            evtData.setItemID(music.getItemID());
            evtData.setItemType(music.getBeanType());
            evtData.setRcmdEngine(music.getRcmdEngine());
            evtData.setRcmdEngineVersion(music.getRcmdEngineVersion());
        }else if(video != null){
            evtData.setItemID(video.getItemID());
            evtData.setItemType(video.getBeanType());
            evtData.setRcmdEngine(video.getRcmdEngine());
            evtData.setRcmdEngineVersion(video.getRcmdEngineVersion());
        }
        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtID("NOTIFICATIONCOMMENTS_CLICK");
        evlEvent.setEvtTrigger("CLICK");
        evlEvent.setEvtCat("ITEM");
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().bindClickEventWithKey(holder.itemView(),String.valueOf(item.getMsgID()),evlEvent);
        EvlTracker.getInstance().bindClickEventWithKey(holder.getViewOrNull(R.id.info_layout),String.valueOf(item.getMsgID()),evlEvent);

    }
    /**
     * Shows content in tvContent and in one expandable view: the comment view when isComment is
     * true, the quoted view otherwise, and none when that view is null. Any exception is
     * swallowed, and the views keep what they showed before the call.
     */
    private void setcontentChangeLink(String content,EmojiconTextView tvContent ,Comment comment,EmojiCommentExpandableTextView expandCommentDes,EmojiBeCommentExpandableTextView expandBeCommentDes,boolean isComment,boolean isCommentEmoji,Message item){
        try {
            String[] temp={content};
            // Only ${href0} is checked. Content with ${href1} but no ${href0} takes the plain
            // route and shows the placeholder as typed.
            if (content.contains("${href0}")) {
                // Link spans react to taps only when the view uses LinkMovementMethod.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());

                List<CommentLinkInfo> list = new ArrayList<>();
                // With no comment or no link infos it returns before any text is set, leaving the
                // views as the caller set them.
                if(comment==null){
                    return;
                }
                if(comment.getItemInfos()==null){
                    return;
                }
                list.addAll(comment.getItemInfos());
                List<CommentLinkSpan> spans=new ArrayList<>();
                List<ForegroundColorSpan> foregroundColorSpans=new ArrayList<>();
                // Replace each ${hrefN} placeholder with " @ name" and remember where its link span goes
                for (int i = 0; i < list.size(); i++) {
                    // start is the placeholder's index in the text as already rewritten for
                    // earlier links, plus i plus 2. The span loop subtracts i plus 2 again.
                    // Example: "hi ${href0}" with the name Bob gives index 3 and start 5, the text
                    // becomes "hi  @ Bob" and end is 6. The span then covers 3 up to 9, which is
                    // the six characters " @ Bob".
                    int start=temp[0].indexOf("${href" + i + "}")+i+2;
                    // replace rewrites every copy of this placeholder, but only the first copy
                    // gets a span. Later indices are read after this rewrite, so they hold in the
                    // final text only when the placeholders appear in order, href0 before href1
                    // and so on.
                    temp[0] =temp[0].replace("${href" + i + "}", " @ "+ list.get(i).getName());
                    // end is a length, not an index: the name plus the three characters of " @ ".
                    int end=list.get(i).getName().length()+3;
                        String linkType = list.get(i).getItemType();
                        CommentLinkInfo linkInfo = list.get(i);

                        SpannableString spannableString = new SpannableString(temp[0]);

                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_00A0BF));
                        // The span gets an empty callback, so the adapter is not told when a link
                        // is tapped.
                        CommentLinkSpan clickableSpan = new CommentLinkSpan(new ActionCallback() {
                            @Override
                            public void onAction(Object data) {
                            }
                        }, linkInfo, linkType, mContext, start,end);
                        spannableString.setSpan(foregroundColorSpan, start, start+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spans.add(clickableSpan);
                        foregroundColorSpans.add(foregroundColorSpan);

                }
                // Spans are set on the fully rewritten text. A placeholder missing from the text
                // gives indexOf -1, so the start here is -1; setSpan then throws, and the catch
                // leaves the text unset.
                SpannableString spannableString = new SpannableString(temp[0]);
                for (int i = 0; i < spans.size(); i++) {
                    spannableString.setSpan(foregroundColorSpans.get(i), spans.get(i).getStart()-i-2, spans.get(i).getStart()+spans.get(i).getEnd()-i-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(spans.get(i), spans.get(i).getStart()-i-2, spans.get(i).getStart()+spans.get(i).getEnd()-i-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The emoji flag is read from the final text, after the names were put in.
                tvContent.setIsEmoji(EmojiUtils.containsEmojiCode(spannableString.toString()));

                tvContent.setText(spannableString);
                if(isComment) {
                    if(expandCommentDes!=null) {
                        expandCommentDes.setText(spannableString);
                    }
                }else {
                    if(expandBeCommentDes!=null) {
                        expandBeCommentDes.setText(spannableString);
                    }
                }

                // With links present, the main text and both expandable views get the same tap as
                // the row: call mClickItemHideEmojListener if it is set, then open the dialog for
                // this message.
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mClickItemHideEmojListener!=null){
                            mClickItemHideEmojListener.onAction(null);
                        }
                        CommentMoreDialog.showMessageCommentMore(mContext, mClickCommentRefreshListener, item, mRequestBlogUrlListener, mHideEmojListener, mDelCommentListener);
                    }
                });
                if(expandCommentDes!=null) {
                    expandCommentDes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mClickItemHideEmojListener!=null){
                                mClickItemHideEmojListener.onAction(null);
                            }
                            CommentMoreDialog.showMessageCommentMore(mContext, mClickCommentRefreshListener, item, mRequestBlogUrlListener, mHideEmojListener, mDelCommentListener);
                        }
                    });
                }
                if(expandBeCommentDes!=null) {
                    expandBeCommentDes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mClickItemHideEmojListener!=null){
                                mClickItemHideEmojListener.onAction(null);
                            }
                            CommentMoreDialog.showMessageCommentMore(mContext, mClickCommentRefreshListener, item, mRequestBlogUrlListener, mHideEmojListener, mDelCommentListener);
                        }
                    });
                }

            }else {
                // Without ${href0} the text is shown as given. The movement method and click
                // listener are not touched, so tvContent keeps those it already had.
                SpannableString spannableString = new SpannableString(content);
                tvContent.setIsEmoji(EmojiUtils.containsEmojiCode(spannableString.toString()));

                tvContent.setText(spannableString);
                // When both expandable views are null, only tvContent is set.
                if(expandCommentDes==null&&expandBeCommentDes==null){
                }else{
                    if(isComment) {
                        if(expandCommentDes!=null) {
                            expandCommentDes.setText(spannableString);
                        }
                    }else {
                        if(expandBeCommentDes!=null) {
                            expandBeCommentDes.setText(spannableString);
                        }
                    }
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Fills a buzz-comment row. The trimmed comment, plus " [Picture]" when it has sources, goes
     * to the main text and the expandable comment view. The quote line and its background are
     * hidden, and the card is shown but not filled here.
     */
    private void initBuzz(Message message,EmojiconTextView tvContent ,EmojiconTextView tvAtContent, Comment comment, EmojiCommentExpandableTextView expandCommentDes, EmojiBeCommentExpandableTextView expandBeCommentDes,
                          RelativeLayout rlAlbum, ImageView ivIconAlbum, TextView tvNameAlbum, TextView tvTypeAlbum,View bg_view_layout) {
        tvAtContent.setVisibility(View.VISIBLE);
        tvAtContent.setVisibility(View.GONE);
        rlAlbum.setVisibility(View.VISIBLE);
        bg_view_layout.setVisibility(View.GONE);
        ivIconAlbum.setVisibility(View.VISIBLE);
        String mycomment = mContext.getString(R.string.my_comment) ;
        String commentStr= AppUtils2.trimTrailingWhitespace(comment.getComment());
        List<String> sources = comment.getSources();
        if(sources != null && sources.size()!=0){
            commentStr=commentStr+" [Picture]";
        }
        tvContent.setText(commentStr);
        expandCommentDes.setText(commentStr);
        setcontentChangeLink(commentStr,tvContent,comment,expandCommentDes,null,true,comment.getIsCommentEmoji(),message);

    }


    /**
     * Binds one row. The shared parts come first: the time margin, the skin tint, the two taps
     * that open the dialog, the user name, the time and the avatar. The command string then picks
     * how the text and card are filled. A command outside the six handled leaves both texts empty
     * and the card as it was last bound.
     */
    @Override
    public void convert(final BaseViewHolderEx holder, final Message item) {
        super.convertAddShowView(holder.itemView(),holder.layoutPosition(),item);
        final EmojiconTextView tvContent = holder.getViewOrNull(R.id.tv_content);
        final EmojiconTextView tvAtContent = holder.getViewOrNull(R.id.tv_at_content);
        ImageView ivIcon = holder.getViewOrNull(R.id.iv_icon);
        TextView tvName = holder.getViewOrNull(R.id.tv_name);
        TextView tvTime = holder.getViewOrNull(R.id.tv_time);
        // The time's margins are set to zero whenever it sits in a RelativeLayout, overriding any
        // margin from the layout.
        if(tvTime!=null && tvTime.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams) tvTime.getLayoutParams()).setMargins(0,0,0,0);
        }
        RelativeLayout rlItemLayout = holder.getViewOrNull(R.id.item_layout);
        //底部专辑信息
        RelativeLayout rlAlbum = holder.getViewOrNull(R.id.info_layout);

        TextView tvNameAlbum = holder.getViewOrNull(R.id.info_name_tx);
        TextView tvTypeAlbum = holder.getViewOrNull(R.id.info_type_tx);
        View bg_view_layout = holder.getViewOrNull(R.id.bg_view_layout);

        //图像
        ImageView ivIconAlbum = holder.getViewOrNull(R.id.info_img);
        View comment_more_layout = holder.getViewOrNull(R.id.comment_more_layout);
        // The background takes the skin colour: a GradientDrawable as its fill, any other drawable
        // through an SRC_ATOP colour filter, and a missing background is left alone. This runs
        // before the null checks, so even a row that returns early is tinted.
        Drawable background = comment_more_layout.getBackground();
        if(background!=null && background instanceof GradientDrawable) {
            ((GradientDrawable) comment_more_layout.getBackground()).setColor(SkinAttribute.bgColor3);
        }else if(background!=null){
            comment_more_layout.getBackground().setColorFilter(SkinAttribute.bgColor3, PorterDuff.Mode.SRC_ATOP);
        }
        EmojiBeCommentExpandableTextView expandBeCommentDes = holder.getViewOrNull(R.id.expand_be_comment_des);
        EmojiCommentExpandableTextView expandCommentDes = holder.getViewOrNull(R.id.expand_comment_des);
        // A null message, or a message without a comment, returns here, so a recycled row keeps
        // its texts, listeners and card as they were last bound.
        if (item == null) {
            return;
        }
        final Comment comment = item.getComment();
        if (comment == null) {
            return;
        }

        // A tap on the text or the row calls mClickItemHideEmojListener if it is set, then opens
        // the dialog with this message and the constructor's callbacks.
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickItemHideEmojListener!=null){
                    mClickItemHideEmojListener.onAction(null);
                }
                CommentMoreDialog.showMessageCommentMore(mContext, mClickCommentRefreshListener, item, mRequestBlogUrlListener, mHideEmojListener, mDelCommentListener);
            }
        });
        rlItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickItemHideEmojListener!=null){
                    mClickItemHideEmojListener.onAction(null);
                }
                CommentMoreDialog.showMessageCommentMore(mContext, mClickCommentRefreshListener, item, mRequestBlogUrlListener, mHideEmojListener, mDelCommentListener);
            }
        });
        tvName.setText(comment.getUserName());
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        // Name and avatar open the commenter's page by afid only when logged in, and show the
        // login dialog otherwise. The click event is sent either way.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    ArtistsDetailActivity.launchWithOwner(mContext, comment.getAfid() + "",sourceEvtData);
                }else{
                    LoginDialogHelper.showLoginDialog(mContext);
                }
                setClickPoint();
            }
        });
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    ArtistsDetailActivity.launchWithOwner(mContext, comment.getAfid() + "",sourceEvtData);
                }else{
                    LoginDialogHelper.showLoginDialog(mContext);
                }
                setClickPoint();
            }
        });
        // An empty avatar loads null with the default icon, so no picture is carried over from a
        // recycled row.
        if(!TextUtils.isEmpty(comment.getAvatar())) {
            ImageLoader.loadImageWithColor(ivIcon,ItemCache.getInstance()
                    .buildImageUrl(comment.getAvatar()), R.drawable.icon_user_default);
        }else{
            ImageLoader.loadImageWithColor(ivIcon,null, R.drawable.icon_user_default);
        }
        // Both texts are cleared before the command switch.
        tvContent.setText("");
        tvAtContent.setText("");
        String cmd = item.getCmd();
        if ("CMD_PLAYLIST_CM".equals(cmd)) {
            initPlaylist(item, tvContent, tvAtContent, comment, expandCommentDes, expandBeCommentDes, rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum,bg_view_layout);
        } else if ("CMD_BUZZ_COMMENT".equals(cmd)) {
            initBuzz(item,tvContent ,tvAtContent, comment, expandCommentDes, expandBeCommentDes, rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum,bg_view_layout);

        } else if ("CMD_REPLY_CM".equals(cmd) || "CMD_ARTIST_COMMENT".equals(cmd)||"CMD_VIDEO_COMMENT".equals(cmd)||"CMD_SONG_COMMENT".equals(cmd)) {
            tvAtContent.setVisibility(View.VISIBLE);
            bg_view_layout.setVisibility(View.VISIBLE);
            String mycomment = mContext.getString(R.string.my_comment) +": ";
            String commentBe = "";
            // Without an earlier comment the quoted text stays empty. setcontentChangeLink then
            // takes the plain route and clears that line.
            if (comment.getBeComment() != null) {
                commentBe = mycomment + AppUtils2.trimTrailingWhitespace(comment.getBeComment().getComment());
                List<String> sources = comment.getBeComment().getSources();
                if(sources != null && sources.size()!=0){
                    commentBe=commentBe+" [Picture]";
                }
            }
            // Unlike the playlist and buzz paths, this text is not trimmed before " [Picture]" is
            // added.
            String temp=comment.getComment();
            List<String> sources = comment.getSources();
            if(sources != null && sources.size()!=0){
                temp=temp+" [Picture]";
            }
            // Artist, video and song comments show the text as is, without the quote background.
            // CMD_REPLY_CM keeps the background and puts "@", the me string and ": " in front.
            if("CMD_ARTIST_COMMENT".equals(cmd)||"CMD_VIDEO_COMMENT".equals(cmd)||"CMD_SONG_COMMENT".equals(cmd)) {
                bg_view_layout.setVisibility(View.GONE);
                // The link data for the reply text is taken from the reply itself.
                setcontentChangeLink(temp,tvContent,comment,expandCommentDes,null,true,comment.getIsCommentEmoji(),item);
            }else {
                String at_content = "@"+mContext.getString(R.string.me) + ": " + temp;
                setcontentChangeLink(at_content,tvContent,comment,expandCommentDes,null,true,comment.getIsCommentEmoji(),item);
            }
            // The quoted line uses the earlier comment's own link infos and fills the expandable
            // quoted view, since isComment is false.
            setcontentChangeLink(commentBe,tvAtContent,comment.getBeComment(),null,expandBeCommentDes,false,comment.getIsCommentEmoji(),item);

            rlAlbum.setVisibility(View.VISIBLE);
            ivIconAlbum.setVisibility(View.VISIBLE);
            // A target type other than COL, VIDEO or MUSIC shows the card but leaves its icon,
            // texts and tap as they were last bound.
            if(comment.getTargetType().equals("COL")){
                initCol(item,rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum);
            }else if(comment.getTargetType().equals("VIDEO")){
                initVideo(item,rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum);
            }else if(comment.getTargetType().equals("MUSIC")){
                initMusic(item,rlAlbum, ivIconAlbum, tvNameAlbum, tvTypeAlbum);
            }
        }

        // The report icon is hidden on every row that gets past the null checks.
        holder.getViewOrNull(R.id.report_iv).setVisibility(View.GONE);
        // Tracking is bound for every command, including those none of the branches handled.
        setTrackData(holder,item);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
}
