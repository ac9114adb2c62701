/*
 * Binds each notification message in the likes list to one shared row layout, choosing the row's
 * content by the message's command string. convert first calls initView to point the adapter's
 * view fields at the row being bound, then hands off to one handler per command, so the handler
 * must run after initView. The handlers read comment, liker, collection, video or music data from
 * the message, set text and images, and attach click listeners that open comment, profile,
 * collection or video pages or start playback. Every click listener passes the shared
 * sourceEvtData on and sends one click event through setClickPoint.
 */
package com.obrerel.ui.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.emoj.EmojiconTextView;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.kit.function.EmojiCommentExpandableTextView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Col;
import com.obrerel.model.Comment;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ShapeDrawables;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MessageLikesAdapter extends TrackPointAdapter<Message> {
    private static final String TAG = "MessageLikesAdapter";
    private Context mContext;
    private List<Message> mFollowsMsgList;

    /**
     * The view fields below are rebound by initView on every convert call and hold the views of
     * the row last bound; the click lambdas attached in the handlers use captured locals and the
     * message, not these fields.
     */
    private RelativeLayout hideFollowLayout;

    private EmojiconTextView tvUserMsgContent;
    private ImageView coverImg;
    private TextView tvTime, tvName, tvTransfer;
    private TextView renewNowLayout;
    private RelativeLayout privateMsgItemLayout;

    private RelativeLayout layout;
    private ImageView icon;
    private TextView type;
    private TextView title;
    private TextView txtDesc;
    private LinearLayout contentLayout;

    private EmojiconTextView tvContent;
    private EmojiCommentExpandableTextView expandCommentDes;
    private View privateMsgItemView;
    private RelativeLayout infoLayout;
    private TextView infoName;
    private TextView infoType;
    private ImageView infoImg;
    /**
     * Source tag passed with every page launch and playback from this adapter. One instance is
     * shared by all rows, and listeners read the field at click time, so a later setSourceEvtData
     * call changes what listeners that are already attached pass on.
     */
    private SourceEvtData sourceEvtData = new SourceEvtData("Notification_Messages", "Notification_Messages");
    private Map<String, List<Message>> groupUserMessagesList;

    /**
     * The context supplies strings, date formatting and activity launches; the login-dialog path
     * casts it to Activity, so it must be an Activity for that click to work.
     */
    public MessageLikesAdapter(Context mContext, List<Message> data) {
        super(R.layout.item_message_likes_layout, data);
        this.mContext = mContext;
    }

    /**
     * Rows for a buzz like show the message's own text as the name, a time stamp and the default
     * avatar on a circle background. No user data is read, and both click targets are cleared, so
     * a recycled row keeps no earlier listener.
     */
    private void handlerCMDBuzzLiked(BaseViewHolderEx helper, final Message item) {
        renewNowLayout.setVisibility(View.GONE);
        hideFollowLayout.setVisibility(View.GONE);
        tvUserMsgContent.setVisibility(View.VISIBLE);
        privateMsgItemLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvName.setText(item.getContent());
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(),mContext.getContentResolver()));

        // INVISIBLE rather than GONE keeps the content view's space in the layout.
        tvUserMsgContent.setVisibility(View.INVISIBLE);
        layout.setVisibility(View.GONE);
        Drawable drawable = ShapeDrawables.getCircleDrawable("Circle");
        coverImg.setBackground(drawable);
        ImageLoader.loadImageWithColor(coverImg, null, R.drawable.icon_user_default);
        coverImg.setOnClickListener(null);
        privateMsgItemLayout.setOnClickListener(null);
    }


    /**
     * Rows where someone liked the user's comment show the liker's avatar and name, the comment
     * text, and an info card for the commented item chosen by the comment's target type. Tapping
     * the row, the comment text or the expandable description opens CommentActivity for that
     * target with the comment attached. Tapping the avatar opens the liker's profile.
     */
    private void handlerCMDCommentLiked(BaseViewHolderEx helper, final Message item) {
        contentLayout.setVisibility(View.VISIBLE);
        tvUserMsgContent.setVisibility(View.GONE);

        hideFollowLayout.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        privateMsgItemView.setVisibility(View.VISIBLE);
        renewNowLayout.setVisibility(View.GONE);
        tvTransfer.setVisibility(View.GONE);

        Comment comment = item.getComment();
        User likedUserInfo = item.getLikedUserInfo();
        // Text, image, listeners and the info card left by a recycled row are cleared first.
        // Nothing new is set unless both the comment and the liker are present.
        tvName.setText("");
        tvContent.setText("");
        expandCommentDes.setText("");
        ImageLoader.loadImageWithColor(coverImg, null, R.drawable.icon_user_default);
        coverImg.setOnClickListener(null);
        privateMsgItemLayout.setOnClickListener(null);
        tvContent.setOnClickListener(null);
        expandCommentDes.setOnClickListener(null);
        infoLayout.setVisibility(View.GONE);
        infoLayout.setOnClickListener(null);
        if(null==comment)return;
        if(null==likedUserInfo)return;
        // The three comment listeners build the same intent: the target ID as a string, the target
        // type, the serialized comment in the bundle, and the source tag as a separate extra.
        expandCommentDes.setOnClickListener(v->{
            Intent intent = new Intent(mContext, CommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("targetID", comment.getTargetID() + "");
            bundle.putString("targetType", comment.getTargetType());
            bundle.putSerializable("fromMsgComment", comment);
            intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            setClickPoint();
        });
        tvContent.setOnClickListener(v->{
            Intent intent = new Intent(mContext, CommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("targetID", comment.getTargetID() + "");
            bundle.putString("targetType", comment.getTargetType());
            bundle.putSerializable("fromMsgComment", comment);
            intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            setClickPoint();
        });
        ImageLoader.loadImageWithColor(coverImg, ItemCache.getInstance().buildImageUrl(likedUserInfo.getAvatar()), R.drawable.icon_user_default);

        tvName.setText(likedUserInfo.getUserName() + " " + mContext.getString(R.string.click_your_comment));
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(),mContext.getContentResolver()));

        // Both comment views get the same labelled string, for example the my_comment label, then
        // ": ", then the comment text.
        tvContent.setText(mContext.getString(R.string.my_comment) + ": " + comment.getComment());
        tvContent.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        expandCommentDes.setText(mContext.getString(R.string.my_comment) + ": " + comment.getComment());

        privateMsgItemLayout.setOnClickListener(v->{
            Intent intent = new Intent(mContext, CommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("targetID", comment.getTargetID() + "");
            bundle.putString("targetType", comment.getTargetType());
            bundle.putSerializable("fromMsgComment", comment);
            intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            setClickPoint();
        });

        // Profile navigation needs a signed-in user; otherwise a login dialog is shown from the
        // cast context and nothing opens. The click is tracked in both cases.
        coverImg.setOnClickListener(v->{
            if (UserManager.getInstance().isLoggedIn()) {
                ArtistsDetailActivity.launchWithOwner(mContext, likedUserInfo.getUid(),sourceEvtData);
            } else {
                LoginDialogHelper.showLoginDialog((Activity) mContext);
            }
            setClickPoint();
        });

        // getTargetType must be non-null here, since equals is called on it. Target types other
        // than COL, VIDEO and MUSIC leave the info card hidden, because it was cleared above.
        if (comment.getTargetType().equals("COL")) {
            Col colInfo = item.getCol();
            if (colInfo != null) {
                infoLayout.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithColor(infoImg, ItemCache.getInstance().buildMediaUrl(colInfo.getSmIconIdOrLowIconId()), R.drawable.default_col_icon);
                infoName.setText(colInfo.getName());
                // Type labels: 5 is album, 1 is playlist, 2 is artist, and any other value falls
                // back to playlist, so colType 7 shows the playlist label.
                if (colInfo.getColType() == 5) {
                    infoType.setText(mContext.getString(R.string.album));
                } else if (colInfo.getColType() == 1) {
                    infoType.setText(mContext.getString(R.string.playlist));
                } else if (colInfo.getColType() == 2) {
                    infoType.setText(mContext.getString(R.string.artist));
                } else {
                    infoType.setText(mContext.getString(R.string.playlist));
                }
                // Type 2 opens the artist page using the comment's target ID. Every other type
                // builds a minimal Col holding just that ID and the type; for example, type 5
                // opens the collection page for an album.
                if (colInfo.getColType() == 2) {
                    infoLayout.setOnClickListener(v->{
                        ArtistsDetailActivity.launchAndTrack(mContext, item.getComment().getTargetID() + "",sourceEvtData);
                        setClickPoint();
                    });
                } else {
                    infoLayout.setOnClickListener(v->{
                        Col col = new Col();
                        col.setColID(item.getComment().getTargetID() + "");
                        col.setColType(colInfo.getColType());
                        DetailColActivity.startColPageSimple(mContext, col, sourceEvtData);
                        setClickPoint();
                    });
                }
            }
        } else if (comment.getTargetType().equals("VIDEO")) {
            Video video = item.getVideo();
            // Without video data the card stays hidden with no listener.
            if (null == video) {
                return;
            }
            infoLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithColor(infoImg, ItemCache.getInstance().buildMediaUrl(video.getIconID()), R.drawable.default_col_icon);
            infoName.setText(video.getName());
            infoType.setText(mContext.getString(R.string.video));

            infoLayout.setOnClickListener(v->{
                // The video's recommendation-engine fields are written into the shared source tag
                // before navigating. They travel with this launch and stay on the tag for later
                // launches from any row.
                sourceEvtData.setRcmdengine(video.getRcmdEngine());
                sourceEvtData.setRcmdengineversion(video.getRcmdEngineVersion());
                NavigationUtils.openVideoDetail(mContext, video.getVideoSource(), item.getComment().getTargetID() + "", false,sourceEvtData);
                setClickPoint();
            });
        } else if (comment.getTargetType().equals("MUSIC")) {
            Music music = item.getMusic();
            // With no music data the card stays hidden and has no listener.
            infoLayout.setOnClickListener(null);
            if (music != null) {
                infoLayout.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithColor(infoImg, ItemCache.getInstance().buildMediaUrl(music.getAlbumCover()), R.drawable.default_col_icon);
                infoName.setText(music.getName());
                infoType.setText(mContext.getString(R.string.song));

                infoLayout.setOnClickListener(v->{
                    // Playback gets a one-item track list, so selected index 0 is this song, and
                    // ad triggering is turned off for this start.
                    List<MusicFile> musicFileList = Collections.singletonList(MusicFile.newMusicFile(music));
                    PlayParamBean playParamBean = new PlayParamBean();
                    playParamBean.setSelected(0);
                    playParamBean.setTrackListType(0);
                    playParamBean.setSourceEvtData(sourceEvtData);
                    playParamBean.setOkResultHandler(-1);
                    playParamBean.setOnlyForPremiumHanlder(0);
                    playParamBean.setTriggerAd(false);
                    PalmMusicPlayer.getInstance().playWithParams(musicFileList, playParamBean);
                    setClickPoint();
                });
            }
        }

    }

    /**
     * Rows where someone collected the user's playlist show the collector's avatar and name line
     * and an info card for the playlist, while the comment views are emptied and hidden. The whole
     * row and the card both open the playlist page with the message's Col. The avatar follows the
     * same login rule as in comment likes. A missing playlist or collector makes the method return
     * right after the visibility changes.
     */
    private void handlerCMDPlayListCollect(BaseViewHolderEx helper, final Message item) {
        contentLayout.setVisibility(View.VISIBLE);
        tvUserMsgContent.setVisibility(View.GONE);
        renewNowLayout.setVisibility(View.GONE);

        hideFollowLayout.setVisibility(View.VISIBLE);
        privateMsgItemLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);

        String cmd = item.getCmd();
        Col playlist = item.getCol();
        User likedUserInfo = item.getLikedUserInfo();
        if(null==playlist)return;
        if(null==likedUserInfo)return;
        privateMsgItemLayout.setOnClickListener(v->{
            DetailColActivity.startColPageSimple(mContext, playlist,sourceEvtData);
            setClickPoint();
        });

        ImageLoader.loadImageWithColor(coverImg, ItemCache.getInstance().buildImageUrl(likedUserInfo.getAvatar()), R.drawable.icon_user_default);
        tvName.setText(likedUserInfo.getUserName() + " " + mContext.getString(R.string.favourite_your_playlist));
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(),mContext.getContentResolver()));
        tvContent.setText("");
        expandCommentDes.setText("");

        coverImg.setOnClickListener(v->{
            if (UserManager.getInstance().isLoggedIn()) {
                ArtistsDetailActivity.launchWithOwner(mContext, likedUserInfo.getUid(),sourceEvtData);
            } else {
                LoginDialogHelper.showLoginDialog((Activity) mContext);
            }
            setClickPoint();
        });
        infoLayout.setOnClickListener(v->{
            DetailColActivity.startColPageSimple(mContext, playlist,sourceEvtData);
            setClickPoint();
        });
        tvContent.setVisibility(View.GONE);
        expandCommentDes.setVisibility(View.GONE);
        privateMsgItemView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        ImageLoader.loadImageWithColor(infoImg, ItemCache.getInstance().buildMediaUrl(playlist.getSmIconIdOrLowIconId()), R.drawable.default_col_icon);
        infoName.setText(playlist.getName());
        infoType.setText(mContext.getString(R.string.playlist));
    }

    /**
     * Looks up each view of the row being bound and stores it in the adapter's fields, which the
     * handlers then read. It also clears the avatar background and hides the inner layout, so a
     * row recycled from a buzz-like entry loses its circle background.
     */
    private void initView(BaseViewHolderEx helper) {
        hideFollowLayout = helper.getViewOrNull(R.id.hide_follow_layout);

        tvUserMsgContent = helper.getViewOrNull(R.id.tv_user_msg_content);
        coverImg = helper.getViewOrNull(R.id.iv_icon);
        coverImg.setBackground(null);
        tvTime = helper.getViewOrNull(R.id.tv_time);
        tvName = helper.getViewOrNull(R.id.tv_name);
        tvTransfer = helper.getViewOrNull(R.id.tv_transfer);
        renewNowLayout = helper.getViewOrNull(R.id.renew_now_layout);
        privateMsgItemLayout = helper.getViewOrNull(R.id.private_msg_item_layout);


        layout = helper.getViewOrNull(R.id.layout);

        //inner layout
        layout.setVisibility(View.GONE);
        icon = helper.getViewOrNull(R.id.icon);
        type = helper.getViewOrNull(R.id.type);
        title = helper.getViewOrNull(R.id.title);
        txtDesc = helper.getViewOrNull(R.id.txtDesc);
        contentLayout = helper.getViewOrNull(R.id.content_layout);
        tvContent = (EmojiconTextView) helper.getViewOrNull(R.id.tv_content);
        expandCommentDes = helper.getViewOrNull(R.id.expand_comment_des);
        privateMsgItemView = helper.getViewOrNull(R.id.bg_view_layout);
        infoLayout = helper.getViewOrNull(R.id.info_layout);
        infoName = helper.getViewOrNull(R.id.info_name_tx);
        infoType = helper.getViewOrNull(R.id.info_type_tx);
        infoImg = helper.getViewOrNull(R.id.info_img);

        renewNowLayout.setText(R.string.rate_now);
    }

    @Override
    protected void convert(BaseViewHolderEx helper, final Message item) {
        super.convert(helper, item);
        initView(helper);
        String cmd = item.getCmd();
        // cmd must not be null, because switching on a null String throws NullPointerException.
        // Unknown commands run no handler.
        switch (cmd) {
            case "CMD_BUZZ_LIKED":
                handlerCMDBuzzLiked(helper, item);
                break;
            case "CMD_COMMENT_LIKED":
                handlerCMDCommentLiked(helper, item);
                break;
            case "CMD_PLAYLIST_COLLECT":
                handlerCMDPlayListCollect(helper, item);
                break;
            default:
                break;
        }


    }

    /**
     * Builds a fresh event carrying the current network state and sends it under the likes-click
     * name. Every listener above calls this once per tap.
     */
    private void setClickPoint() {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        final EvlEvent newEvt = EvlEventFactory.buildItemClickEvent("NOTIFICATION_Messages_Likes_Click", evtData);
        EvlTracker.getInstance().sendEvent(newEvt);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setFollowsMsgList(List<Message> followsMsgList) {
        this.mFollowsMsgList = followsMsgList;
    }


    public void setGroupUserMessagesList(Map<String, List<Message>> groupUserMessagesList) {
        this.groupUserMessagesList = groupUserMessagesList;
    }

    /**
     * Replacing the tag also changes what the listeners that are already attached pass on, since
     * they read the field when clicked.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
}
