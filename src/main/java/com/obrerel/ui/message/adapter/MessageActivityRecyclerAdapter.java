/*
 * Binds notification-activity messages into rows of a single item layout and wires each row's
 * clicks to navigation, playback and click tracking. For each row, convert first calls initView,
 * which looks up that holder's views into the adapter's fields and clears what a recycled row may
 * still hold. It then dispatches on the message's cmd string to one handler, which sets
 * visibility, text, images and listeners. The view fields therefore hold only the row currently
 * being bound, while the click listeners keep the message, col and owner values they captured.
 * Public playlist rows can collapse into one summary line, but only for groups passed to
 * setGroupUserMessagesList before binding.
 */
package com.obrerel.ui.message.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Ower;
import com.obrerel.model.User;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ShapeDrawables;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivityRecyclerAdapter extends TrackPointAdapter<Message> {

    private static final String TAG = "MessageActivityRecyclerAdapter";
    /**
     * These view fields are reassigned by initView on every bind, so they point at the most
     * recently bound row; code that runs later, such as a click, must use captured locals instead
     * of these fields.
     */
    private RelativeLayout privateMsgItemLayout;
    private TextView tvName;
    private TextView tvTime;
    private EmojiconTextView tvUserMsgContent;
    private TextView tvTransfer;
    private ImageView coverImg;
    private RelativeLayout hideFollowLayout;
    private TextView renewNowLayout;//Rate now
    /**
     * Held as an Activity because the click handlers start activities from it and the handlers
     * read resources and the content resolver through it.
     */
    private Activity mContext;
    //推荐，歌曲，视频
    private RelativeLayout layout;
    private ImageView icon;
    private TextView type;
    private TextView title;
    private TextView txtDesc;

    //内容
    private EmojiconTextView tvContent;
    private LinearLayout contentLayout;
    private EmojiCommentExpandableTextView expandCommentDes;
    private View privateMsgItemView;

    private RelativeLayout infoLayout;
    private TextView infoName;
    private TextView infoType;
    private ImageView infoImg;
    /**
     * This one instance is shared by every row. Values set on it before a click, such as the visit
     * source, stay in place for later clicks from other rows.
     */
    private SourceEvtData sourceEvtData =  new SourceEvtData("Notification_Activity", "Notification_Activity");

    private List<Message> mFollowsMsgList;
    /**
     * Keys are the owner key concatenated with the msgID of the group's first message;
     * handlerUserPlayList builds the same string to find a row's group.
     */
    private Map<String, List<Message>> groupUserMessagesList = new HashMap<>();

    /**
     * The context is cast to Activity, so callers must pass an Activity or construction throws
     * ClassCastException.
     */
    public MessageActivityRecyclerAdapter(Context context, List<Message> data) {
        super(R.layout.layout_item_notification_activity, data);
        this.mContext = (Activity) context;
    }

    public void setFollowsMsgList(List<Message> mFollowsMsgList) {
        this.mFollowsMsgList = mFollowsMsgList;
    }

    /**
     * Adds to the existing map rather than replacing it, so groups from earlier calls stay and an
     * entry with an equal key overwrites the old one. A null or empty map changes nothing, and
     * entries with an empty key or an empty list are skipped.
     */
    public void setGroupUserMessagesList(Map<String, List<Message>> map) {
        try {
            if (map != null && map.entrySet().size() > 0) {
                for (Map.Entry<String, List<Message>> entry : map.entrySet()) {
                    String ownerAfidMsgID = entry.getKey();
                    List<Message> ownerlist = entry.getValue();
                    if (!TextUtils.isEmpty(ownerAfidMsgID) && ownerlist != null && ownerlist.size() > 0) {
                        // Example: key "42" whose list starts with msgID 7 is stored as "427", so
                        // only the row whose owner afid is 42 and msgID is 7 will find this group.
                        String key = ownerAfidMsgID + ownerlist.get(0).getMsgID();
                        groupUserMessagesList.put(key, ownerlist);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void convert(BaseViewHolderEx helper, Message item) {
        super.convert(helper, item);
        // initView must run before the handler because every handler works on the view fields it
        // fills.
        initView(helper);
        String cmd = item.getCmd();

        // A cmd outside these four cases runs no handler, so the row keeps only the resets done in
        // initView.
        switch (cmd) {
            case "CMD_ARTIST":
                handlerArtist(helper, item);
                break;
            case "CMD_LIVE_ROOM_ACTIVITY":
                handlerLiveRoom(helper, item);
                break;
            case "CMD_USER_PLAYLIST":
                handlerUserPlayList(helper, item);
                break;
            case "CMD_NEW_BUZZ":
                handlerNewBuzz(helper, item);
                break;
        }
    }

    /**
     * Shows the artist variant: the author's name and icon, the message text, and an info card for
     * the col that opens the col detail page. Because tvUserMsgContent is set GONE and then
     * VISIBLE, the later call decides, and it ends up shown.
     */
    private void handlerArtist(BaseViewHolderEx helper, Message item) {
        contentLayout.setVisibility(View.VISIBLE);
        tvUserMsgContent.setVisibility(View.GONE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        privateMsgItemView.setVisibility(View.GONE);
        renewNowLayout.setVisibility(View.GONE);
        tvUserMsgContent.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);

        String cmd = item.getCmd();

        Col col = item.getCol();
        // With no col, the handler returns after the visibility changes, so text, images and
        // listeners stay as initView or an earlier bind left them.
        if (col == null) return;

        Ower owner=col.getOwner();

        // Captures owner from this bind; a null owner makes the click do nothing.
        coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(owner!=null) {
                    sourceEvtData.setVisitSource("Notification_Activity");
                    ArtistsDetailActivity.launchWithOwner(mContext, "" + owner.getAfid(), sourceEvtData);
                    setClickPoint();
                }
            }
        });

        String name = "";
        String iconIdUrl = "";

        Artist artist = col.getArtist();
        // Without an artist, the name and icon stay empty strings, so the cover gets the URL built
        // from "" with icon_user_default as its fallback.
        if (artist != null) {
            name = artist.getName();
            iconIdUrl = artist.getSmIconIdOrLowIconId();
        }

        ImageLoader.loadImageWithColor(coverImg, ItemCache.getInstance().buildMediaUrl(iconIdUrl), R.drawable.icon_user_default);
        tvName.setText(name);
        tvName.setMaxLines(1);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        tvUserMsgContent.setText(item.getContent());
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        tvContent.setText(item.getContent());
        expandCommentDes.setText("");

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tvUserMsgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Tapping the whole row and tapping the info card both open the same col page with the
        // shared source data, then send the click event.
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailColActivity.startColPageSimple(mContext, col, sourceEvtData);
                setClickPoint();
            }
        });

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailColActivity.startColPageSimple(mContext, col, sourceEvtData);
                setClickPoint();
            }
        });
        infoLayout.setVisibility(View.VISIBLE);
        infoName.setText(col.getName());
        // Type 5 is labelled album, type 2 artist, and every other value playlist.
        if (col.getColType() == 5) {
            infoType.setText(mContext.getResources().getString(R.string.album));
        } else if (col.getColType() == 2) {
            infoType.setText(mContext.getResources().getString(R.string.artist));
        } else {
            infoType.setText(mContext.getResources().getString(R.string.playlist));
        }
        infoLayout.setVisibility(View.VISIBLE);
        ImageLoader.loadImageWithColor(infoImg, ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId()), R.drawable.default_col_icon);

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailColActivity.startColPageSimple(mContext, col, sourceEvtData);
                setClickPoint();
            }
        });

    }

    /**
     * Shows a live-room notice: the title in the name line and the content in the card. The liked
     * user's avatar goes on the cover when present, and otherwise the app logo is shown.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void handlerLiveRoom(BaseViewHolderEx helper, Message item) {
        renewNowLayout.setVisibility(View.GONE);
        hideFollowLayout.setVisibility(View.GONE);
        tvUserMsgContent.setVisibility(View.GONE);
        privateMsgItemLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvName.setText(item.getTitle());
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));

        layout.setVisibility(View.VISIBLE);
        txtDesc.setVisibility(View.GONE);
        type.setVisibility(View.GONE);
        title.setText(item.getContent());
        // Unlike the other handlers, the image id goes to the loader as-is, without being built
        // into a media URL first.
        ImageLoader.loadImageWithColor(icon, item.getImgID(), R.drawable.default_col_icon);

        User user = item.getLikedUserInfo();
        // The cover only becomes clickable when there is an avatar; in both logo cases it keeps
        // the null listener set by initView.
        if (user != null) {
            String avatar = user.getAvatar();
            if (avatar != null) {
                String url = ItemCache.getInstance().buildImageUrl(avatar);
                ImageLoader.loadImageWithColor(coverImg, url, R.drawable.default_col_icon);
                coverImg.setOnClickListener((view) -> {
                    ArtistsDetailActivity.launchWithOwner(mContext, item.getLikedUserInfo().getUid(), sourceEvtData);
                    setClickPoint();
                });
            } else {
                coverImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_64x64));

            }
        } else {
            coverImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_64x64));

        }
        layout.setOnClickListener((view) -> {
            // The card hands the message's action data to the web router with a fresh source pair,
            // so the visit source kept on the shared sourceEvtData does not apply here, and no
            // click event is sent from this handler.
            WebActionRouter.handleAction(mContext, item.getActionData(), new SourceEvtData("Notification_Content", "Notification_Content"));

        });

    }

    /**
     * Shows a buzz notice whose content goes in the name line, with no card and a placeholder
     * cover.
     */
    private void handlerNewBuzz(BaseViewHolderEx helper, Message item) {
        renewNowLayout.setVisibility(View.GONE);
        hideFollowLayout.setVisibility(View.GONE);
        tvUserMsgContent.setVisibility(View.VISIBLE);
        privateMsgItemLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvName.setText(item.getContent());
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        // INVISIBLE rather than GONE keeps the space of the message line, so the layout matches
        // rows that show text there.
        tvUserMsgContent.setVisibility(View.INVISIBLE);
        layout.setVisibility(View.GONE);
        txtDesc.setVisibility(View.GONE);

        // The circular background stays on the reused view until initView clears it on the next
        // bind.
        Drawable cardBg = ShapeDrawables.getCircleDrawable("Circle");
        coverImg.setBackground(cardBg);
        // No URL is passed, with icon_user_default as the fallback drawable.
        ImageLoader.loadImageWithColor(coverImg, null, R.drawable.icon_user_default);
    }

    /**
     * Shows a playlist notice from a user: the owner's avatar and name, the message text, and then
     * either a summary line for a large group of public playlists or a single card for the
     * attached music, col, video or user. The col is dereferenced at once, so this cmd requires a
     * col.
     */
    private void handlerUserPlayList(BaseViewHolderEx helper, Message item) {
        Col col = item.getCol();
        Ower owner=col.getOwner();
        String coverImgName = "";
        String name = "";
        if (owner!= null) {
            name = owner.getUserName();
            coverImgName = owner.getAvatar();
        }
        // When there is no owner, the cover URL is built from an empty avatar name.
        String url = ItemCache.getInstance().buildMediaUrl(coverImgName);
        ImageLoader.loadImageWithColor(coverImg, url, R.drawable.icon_user_default);
        tvName.setText(name);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        tvUserMsgContent.setText(item.getContent());
        renewNowLayout.setVisibility(View.GONE);
        hideFollowLayout.setVisibility(View.GONE);
        tvUserMsgContent.setVisibility(View.VISIBLE);
        privateMsgItemLayout.setVisibility(View.VISIBLE);
        // The row itself has no click action for this cmd; only the cover, the card and the
        // summary line respond.
        privateMsgItemLayout.setOnClickListener(null);
        tvTransfer.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        txtDesc.setVisibility(View.GONE);
        coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(owner!=null) {
                    ArtistsDetailActivity.launchWithOwner(mContext, "" + owner.getAfid(), sourceEvtData);
                    setClickPoint();
                }
            }
        });
        // Grouping applies only to public cols, marked "T", whose owner is known.
        if (col.getOwner() != null && "T".equals(item.getIsPublicCol())) {
            try {
                String ownAfid = "" + col.getOwner().getAfid();
                String msgID = "" + item.getMsgID();
                // Matches the key written by setGroupUserMessagesList. Example: owner afid 42 and
                // msgID 7 give "427"; a row with msgID 8 in the same group gives "428", finds
                // nothing and shows its own card.
                String key = ownAfid + msgID;
                Map<String, List<Message>> followsMsgListMap = groupUserMessagesList;
                if (followsMsgListMap != null && followsMsgListMap.entrySet().size() > 0) {
                    List<Message> list = followsMsgListMap.get(key);
                    // Groups of fewer than five messages are not collapsed, and each row then
                    // falls through to its own card.
                    if (list != null && list.size() >= 5) {
                        // The format string gets the owner's name and the group size as text, for
                        // example "Ann" and "6".
                        txtDesc.setText(String.format(FormatUtils.getLocale(mContext), mContext.getResources().getString(R.string.follow_user_create_playlist_msg), col.getOwner().getUserName(), list.size() + ""));
                        renewNowLayout.setVisibility(View.GONE);
                        hideFollowLayout.setVisibility(View.GONE);
                        tvUserMsgContent.setVisibility(View.GONE);
                        privateMsgItemLayout.setVisibility(View.VISIBLE);
                        tvTransfer.setVisibility(View.GONE);
                        txtDesc.setVisibility(View.VISIBLE);
                        txtDesc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The col list is built at click time from the captured group
                                // list, so it follows that list's order and includes every message
                                // in it.
                                ArrayList<Col> colList = new ArrayList<>();
                                for (Message message : list) {
                                    colList.add(message.getCol());
                                }
                                String titleName = String.format(FormatUtils.getLocale(mContext), mContext.getResources().getString(R.string.follow_user_playlist_list), col.getOwner().getUserName());
                                Intent intent = new Intent(mContext, ColsMoreActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("titleName", titleName);
                                bundle.putSerializable("cols", colList);
                                // ColsMoreActivity receives the title and the serialized cols
                                // inside one bundle under the "data" extra.
                                intent.putExtra("data", bundle);
                                mContext.startActivity(intent);
                                setClickPoint();
                            }
                        });
                        // Returning here skips the card branches, so the summary row shows no
                        // music, col, video or user card, since the card stays GONE from earlier.
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        // The order of the checks sets the priority: music first, then col, then video, then the
        // liked user.
        if (item.getMusic() != null) {
            Music music= item.getMusic();
            layout.setVisibility(View.VISIBLE);
            String iconUrl = ItemCache.getInstance().buildMediaUrl(music.getAlbumCover());
            ImageLoader.loadImageWithColor(icon, iconUrl, R.drawable.default_col_icon);
            type.setText(mContext.getString(R.string.music));
            title.setText(music.getName());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Playback starts from a one-track list built from this message's music, with
                    // index 0 selected and the shared source data.
                    List<MusicFile> trackList = Collections.singletonList(MusicFile.newMusicFile(music));

                    PlayParamBean playParamBean = new PlayParamBean();
                    playParamBean.setSelected(0);
                    playParamBean.setTrackListType(0);
                    playParamBean.setSourceEvtData(sourceEvtData);
                    playParamBean.setOkResultHandler(-1);
                    playParamBean.setOnlyForPremiumHanlder(0);
                    playParamBean.setTriggerAd(false);
                    PalmMusicPlayer.getInstance().playWithParams(trackList,playParamBean);

                    setClickPoint();
                }
            });
        } else if (item.getCol() != null) {
            String cmd = item.getCmd();
            layout.setVisibility(View.VISIBLE);
            String iconUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId());
            ImageLoader.loadImageWithColor(icon, iconUrl, R.drawable.default_col_icon);
            // Type 2 is labelled artist and opens the artist page by col id; type 5 is labelled
            // album, and all other types playlist, and both open the col page.
            if (2 == col.getColType()) {
                type.setText(mContext.getString(R.string.artist));
            } else if (5 == col.getColType()) {
                type.setText(mContext.getString(R.string.album));
            } else {
                type.setText(mContext.getString(R.string.playlist));
            }

            title.setText(col.getName());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    if (2 == col.getColType()) {
                        ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(), sourceEvtData);
                    } else {
                        DetailColActivity.startColPageSimple(mContext, col, sourceEvtData);
                    }
                    setClickPoint();
                }
            });
        } else if (item.getVideo() != null) {
            Video video = item.getVideo();
            layout.setVisibility(View.VISIBLE);
            String iconUrl = ItemCache.getInstance().buildMediaUrl(video.getIconID());
            ImageLoader.loadImageWithColor(icon, iconUrl, R.drawable.default_col_icon);
            type.setText(mContext.getString(R.string.video));
            title.setText(video.getName());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new source object carries this video's recommendation engine and version,
                    // so those values do not end up on the shared sourceEvtData used by other
                    // rows.
                    SourceEvtData videoEvtData = new SourceEvtData("Notification_Activity", "Notification_Activity");
                    videoEvtData.setRcmdengine(video.getRcmdEngine());
                    videoEvtData.setRcmdengineversion(video.getRcmdEngineVersion());
                    NavigationUtils.openVideoDetail(mContext, video.getVideoSource(), video.getVideoID(), true, videoEvtData);
                    setClickPoint();
                }
            });
        } else if (item.getLikedUserInfo() != null) {
            User user = item.getLikedUserInfo();
            layout.setVisibility(View.VISIBLE);
            // User avatars go through buildImageUrl, while the music, col and video icons above
            // use buildMediaUrl.
            String iconUrl = ItemCache.getInstance().buildImageUrl(user.getAvatar());
            ImageLoader.loadImageWithColor(icon, iconUrl, R.drawable.default_col_icon);
            type.setText(mContext.getString(R.string.share_user));
            title.setText(user.getUserName());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The uid is turned into a string by concatenation before launching the detail
                    // page.
                    ArtistsDetailActivity.launchWithOwner(mContext, user.getUid() + "", sourceEvtData);
                    setClickPoint();
                }
            });
        }
    }

    /**
     * Rebinds every view field to this holder and undoes per-row state that a recycled view could
     * carry over: the cover's listener and background, the row's listener and the card's
     * visibility. Handlers that do not set these keep the reset values.
     */
    private void initView(BaseViewHolderEx helper) {
        hideFollowLayout = helper.getViewOrNull(R.id.hide_follow_layout);
        tvUserMsgContent = helper.getViewOrNull(R.id.tv_user_msg_content);
        coverImg = helper.getViewOrNull(R.id.iv_icon);
        // Without this, a recycled cover could still open the person captured by an earlier row's
        // listener, or keep the circle background from a buzz row.
        coverImg.setOnClickListener(null);
        coverImg.setBackground(null);
        tvTime = helper.getViewOrNull(R.id.tv_time);
        tvName = helper.getViewOrNull(R.id.tv_name);
        tvTransfer = helper.getViewOrNull(R.id.tv_transfer);
        renewNowLayout = helper.getViewOrNull(R.id.renew_now_layout);
        privateMsgItemLayout = helper.getViewOrNull(R.id.private_msg_item_layout);
        privateMsgItemLayout.setOnClickListener(null);
        layout = helper.getViewOrNull(R.id.layout);
        // The card starts hidden, and only handlers that fill it show it again.
        layout.setVisibility(View.GONE);
        icon = helper.getViewOrNull(R.id.icon);
        type = helper.getViewOrNull(R.id.type);
        title = helper.getViewOrNull(R.id.title);
        txtDesc = helper.getViewOrNull(R.id.txtDesc);
        contentLayout = helper.getViewOrNull(R.id.content_layout);
        tvContent = helper.getViewOrNull(R.id.tv_content);
        expandCommentDes = helper.getViewOrNull(R.id.expand_comment_des);
        privateMsgItemView = helper.getViewOrNull(R.id.bg_view_layout);

        infoLayout = helper.getViewOrNull(R.id.info_layout);
        infoImg = helper.getViewOrNull(R.id.info_img);
        infoName = helper.getViewOrNull(R.id.info_name_tx);
        infoType = helper.getViewOrNull(R.id.info_type_tx);

        // The text is set on every bind, although each handler in this adapter hides this view.
        renewNowLayout.setText(R.string.rate_now);
    }

    /**
     * Sends one item-click event named "NOTIFICATION_Activity_Click" with the current network
     * state. Most click handlers call it after navigating, and it carries no details of the
     * message clicked.
     */
    private void setClickPoint() {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent("NOTIFICATION_Activity_Click", evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
