/*
 * Binds each notification Message to one shared row layout and chooses what the row shows by the
 * message's command string. convert first fills the view fields through initView and then hands
 * the row to one handler per command. The handler sets visibility, text, images and click
 * listeners on those fields. Because the fields are overwritten on every bind, listeners capture
 * local values (music, col, user, messages) instead of reading view fields later. Most clicks
 * either route to the subscribe screen or a login dialog, or open content pages and playback
 * tagged with sourceEvtData.
 */
package com.obrerel.ui.message.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.emoj.EmojiconTextView;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.EmojiCommentExpandableTextView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every item uses the single layout passed to the super constructor. Command types differ only in
 * which child views each handler shows, hides, fills and wires. Rows are recycled, so each handler
 * must set the state of every view it relies on.
 */
public class MessageObreRelTeamAdapter extends TrackPointAdapter<Message> {

    private static final String TAG = "MessageObreRelTeamAdapter";
    /**
     * The view fields below belong to whichever row is being bound right now. initView reassigns
     * all of them on each convert call, so they are meaningful only during that bind. Listeners
     * created in one bind must not read them later.
     */
    private ImageView coverImg;
    private ImageView infoImg;
    private TextView tvName;
    private TextView tvTime;
    private EmojiconTextView tvUserMsgContent;
    private RelativeLayout privateMsgItemLayout;
    private RelativeLayout hideFollowLayout;
    private RelativeLayout infoLayout;

    private LinearLayout contentLayout;
    private EmojiconTextView tvContent;
    private EmojiCommentExpandableTextView expandCommentDes;

    /**
     * Despite its name this is a TextView used as the action button. initView labels it with the
     * rate string on every bind, and handlers either relabel it or leave that default.
     */
    private TextView renewNowLayout;

    private ImageView icon;
    private TextView type;
    private TextView title;
    private TextView txtDesc;
    private RelativeLayout layout;

    /**
     * Shown only by the transfer handler. Every other handler hides it, so a recycled transfer row
     * does not leak its text into other message types.
     */
    private TextView tvTransfer;

    /**
     * Bound to the bg_view_layout view. Only the lyric handler changes its visibility (to GONE),
     * and no handler makes it visible again.
     */
    private View privateMsgItemView;
    private TextView infoName;
    private TextView infoType;


    /**
     * Maps a playlist owner's afid, as a string, to that owner's grouped messages. handlerUser
     * reads it on each bind. When the map is null or empty, the summary row is skipped and the
     * normal attachment card is shown instead.
     */
    private Map<String, List<Message>> groupUserMessagesList;
    private List<Message> mFollowsMsgList;
    /**
     * Default tracking data is created with the same string for both fields. Players and launched
     * activities receive this object. The video click handler writes recommendation-engine fields
     * into it, so later launches from any row carry the same object with those values.
     */
    private SourceEvtData sourceEvtData = new SourceEvtData("Notification_Messages", "Notification_Messages");
    /**
     * Used for strings, locale formatting and startActivity. Login prompts cast it to Activity, so
     * the adapter must be built with an Activity context whenever a logged-out user can tap a row.
     */
    private Context mContext;

    /**
     * The list becomes the adapter's data. Both setGroupUserMessagesList and setSourceEvtData can
     * change rendering and tracking after construction.
     */
    public MessageObreRelTeamAdapter(Context context, List<Message> list) {
        super(R.layout.item_message_obrerel_team_layout, list);
        this.mContext = context;
    }

    /**
     * Looks up all row views with getViewOrNull. layout and renewNowLayout are dereferenced at
     * once, so the row layout must contain them. The method also restores two defaults each bind:
     * the attachment card is hidden and the action button carries the rate label. A handler that
     * sets neither inherits them.
     */
    private void initView(BaseViewHolderEx helper) {
        hideFollowLayout = helper.getViewOrNull(R.id.hide_follow_layout);
        tvUserMsgContent = helper.getViewOrNull(R.id.tv_user_msg_content);
        coverImg = helper.getViewOrNull(R.id.iv_icon);
        tvTime = helper.getViewOrNull(R.id.tv_time);
        tvName = helper.getViewOrNull(R.id.tv_name);
        tvTransfer = helper.getViewOrNull(R.id.tv_transfer);
        renewNowLayout = helper.getViewOrNull(R.id.renew_now_layout);
        privateMsgItemLayout = helper.getViewOrNull(R.id.private_msg_item_layout);

        layout = helper.getViewOrNull(R.id.layout);
        // Hidden by default because handlerUser is the only handler that makes the attachment card
        // visible. Without this, a recycled user row would show a stale card under another message
        // type.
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
        infoName = helper.getViewOrNull(R.id.info_name_tx);
        infoType = helper.getViewOrNull(R.id.info_type_tx);
        infoImg = helper.getViewOrNull(R.id.info_img);
        // This is the default label. handlerSubGuide does not set a label, so its button shows
        // this text. Handlers that set renew_now replace it for their own rows.
        renewNowLayout.setText(R.string.rate_now);
    }

    /**
     * Plays a single track by wrapping the music in a one-element MusicFile list with index 0
     * selected. The adapter's current sourceEvtData is attached as tracking data, and ad
     * triggering is turned off. The remaining flags are fixed values passed straight to the
     * player. The lyric handler's row and info-card listeners call it.
     */
    private void playMusic(Music music) {
        List<MusicFile> traceTrackBeanList = Collections.singletonList(MusicFile.newMusicFile(music));
        PlayParamBean paramBean = new PlayParamBean();
        paramBean.setSelected(0);
        paramBean.setTrackListType(0);
        paramBean.setSourceEvtData(sourceEvtData);
        paramBean.setOkResultHandler(-1);
        paramBean.setOnlyForPremiumHanlder(0);
        paramBean.setTriggerAd(false);
        PalmMusicPlayer.getInstance().playWithParams(traceTrackBeanList, paramBean);
    }

    /**
     * Returns the live object, not a copy. A caller that mutates it changes what every later
     * launch from this adapter reports.
     */
    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * Stores the list as given. No method shown here reads it.
     */
    public void setFollowsMsgList(List<Message> followsMsgList) {
        mFollowsMsgList = followsMsgList;
    }

    /**
     * Stores the map reference without rebinding any row. Rows already on screen keep their old
     * summary or card until they are bound again.
     */
    public void setGroupUserMessagesList(Map<String, List<Message>> groupUserMessagesList) {
        this.groupUserMessagesList = groupUserMessagesList;
    }

    /**
     * Anonymous listeners read the sourceEvtData field when they are clicked, not when they are
     * created. Replacing the object therefore also changes what already-bound rows send.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Binding order matters. The superclass binding runs first, then initView refreshes the view
     * fields for this row, and only then can a handler use them. A command with no case keeps only
     * initView's defaults plus whatever the recycled row last held.
     */
    @Override
    protected void convert(BaseViewHolderEx helper, Message item) {
        super.convert(helper, item);
        initView(helper);
        // A string switch throws NullPointerException on a null value, so every message must carry
        // a non-null command.
        String cmd = item.getCmd();
        switch (cmd) {
            case "CMD_USER":
                handlerUser(helper, item);
                break;
            case "CMD_LYRIC":
                handlerLyric(helper, item);
                break;
            case "CMD_TRANSFER":
                handlerTransfer(helper, item);
                break;
            case "CMD_APP_COMMENT":
                handlerAppComment(helper, item);
                break;
            // Subscription success and the ad command share one presentation.
            case "CMD_SUB_SUCC":
            case "CMD_SUB_AD":
                handlerSubSucceed(helper, item);
                break;
            case "CMD_SUB_HOLD":
                handlerSubHold(helper, item);
                break;
            case "CMD_SUB_3HOUR_EXPIRE":
                handlerSubHourExpire(helper, item);
                break;
            // The two-day and three-day warnings both render through the day-expiry handler.
            case "CMD_SUB_2DAY_EXPIRE":
            case "CMD_SUB_3DAY_EXPIRE":
                handlerSubDayExpire(helper, item);
                break;
            case "CMD_SUB_EXPIRE":
                handlerSubExpire(helper, item);
                break;
            case "CMD_SUB_CANCELED":
                handlerSubCanceled(helper, item);
                break;
            case "CMD_SUB_OWN_COIN":
                handlerSubOwnCoin(helper, item);
                break;
            case "CMD_SUB_GUIDE":
                handlerSubGuide(helper, item);
                break;
            case "CMD_SUB_PERIOD":
                handlerSubPeriod(helper, item);
                break;
            default:
                break;
        }
    }

    /**
     * Renders a team message. It first resets the header, text and visibilities, then tries the
     * grouped public-playlist summary. If no summary applies, it shows an attachment card for the
     * first present item among music, collection, video and liked user.
     */
    private void handlerUser(BaseViewHolderEx helper, Message item) {
        // The team icon is loaded from a drawable resource, and no URL is passed.
        ImageLoader.loadImageWithResource(coverImg, null, R.drawable.mask_boom_icon_78, 0);
        // Formats the message timestamp with FormatUtils, which receives the content resolver.
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        tvUserMsgContent.setText(item.getContent());
        Col col = item.getCol();
        renewNowLayout.setVisibility(View.GONE);
        hideFollowLayout.setVisibility(View.GONE);
        tvUserMsgContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        // Clears any listener left on a recycled row by another command type, so tapping a plain
        // team message does nothing.
        privateMsgItemLayout.setOnClickListener(null);

        tvTransfer.setVisibility(View.GONE);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);

        layout.setVisibility(View.GONE);
        txtDesc.setVisibility(View.GONE);

        // The summary applies only to a collection that has an owner and is flagged public with
        // the string "T". Any other value, including null, falls through to the attachment card.
        if (col != null && col.getOwner() != null && "T".equals(item.getIsPublicCol())) {
            try {
                // Lookup failures in this block are caught and ignored, and the row then falls
                // through to the normal card.
                if (groupUserMessagesList != null && groupUserMessagesList.entrySet().size() > 0) {
                    // The key is the owner's afid converted with String.valueOf, so the map must
                    // use the same string form. For example, afid 42 looks up "42".
                    List<Message> messages = groupUserMessagesList.get(String.valueOf(col.getOwner().getAfid()));
                    // Needs at least five grouped messages. With 4 the row shows the normal
                    // collection card. With 7 the summary text is formatted with the owner's name
                    // and "7".
                    if (messages != null && messages.size() >= 5) {
                        txtDesc.setText(String.format(FormatUtils.getLocale(mContext), mContext.getResources().getString(R.string.follow_user_create_playlist_msg),
                                col.getOwner().getUserName(), "" + messages.size()));
                        renewNowLayout.setVisibility(View.GONE);
                        hideFollowLayout.setVisibility(View.GONE);
                        tvUserMsgContent.setVisibility(View.GONE);
                        privateMsgItemLayout.setVisibility(View.VISIBLE);
                        tvTransfer.setVisibility(View.GONE);
                        txtDesc.setVisibility(View.VISIBLE);
                        // The tap builds a list of each grouped message's collection in map order.
                        // It titles the list with the owner's name and opens ColsMoreActivity. The
                        // bundle goes under "data", with the tracking object as a separate extra.
                        txtDesc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<Col> colList = new ArrayList<>();
                                for (Message msg : messages) {
                                    colList.add(msg.getCol());
                                }
                                String title = String.format(FormatUtils.getLocale(mContext), mContext.getResources().getString(R.string.follow_user_playlist_list), col.getOwner().getUserName());
                                Intent intent = new Intent(mContext, ColsMoreActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("titleName", title);
                                bundle.putSerializable("cols", colList);
                                intent.putExtra("data", bundle);
                                intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
                                mContext.startActivity(intent);
                            }
                        });
                        // Returning here skips the attachment chain. The card stays hidden from
                        // the reset above, and the summary text is the row's only content.
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Only the first non-null attachment is shown, checked in this order. A message carrying
        // both music and a collection shows the music card.
        if (item.getMusic() != null) {
            Music music = item.getMusic();
            layout.setVisibility(View.VISIBLE);
            // The album cover id becomes a URL through ItemCache. The default collection icon is
            // shown if loading falls back to it.
            String icon_url = ItemCache.getInstance().buildMediaUrl(music.getAlbumCover());
            ImageLoader.loadImageWithColor(icon, icon_url, R.drawable.default_col_icon);
            type.setText(mContext.getString(R.string.music));
            title.setText(music.getName());
            // The listener performs the same one-track playback as playMusic, with the same fixed
            // parameters and the current tracking data.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<MusicFile> traceTrackBeanList = Collections.singletonList(MusicFile.newMusicFile(music));
                    PlayParamBean paramBean = new PlayParamBean();
                    paramBean.setSelected(0);
                    paramBean.setTrackListType(0);
                    paramBean.setSourceEvtData(sourceEvtData);
                    paramBean.setOkResultHandler(-1);
                    paramBean.setOnlyForPremiumHanlder(0);
                    paramBean.setTriggerAd(false);
                    PalmMusicPlayer.getInstance().playWithParams(traceTrackBeanList, paramBean);
                }
            });

        } else if (item.getCol() != null) {
            String cmd = item.getCmd();
            layout.setVisibility(View.VISIBLE);
            // Uses the collection's small icon id, or its low icon id when that is what
            // getSmIconIdOrLowIconId returns.
            String icon_url = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId());
            ImageLoader.loadImageWithColor(icon, icon_url, R.drawable.default_col_icon);
            // Collection type 2 is labelled artist and type 5 album. Any other type, such as 1 or
            // 3, falls to the playlist label.
            if (2 == col.getColType()) {
                type.setText(mContext.getString(R.string.artist));
            } else if (5 == col.getColType()) {
                type.setText(mContext.getString(R.string.album));
            } else {//歌单
                type.setText(mContext.getString(R.string.playlist));
            }
            title.setText(col.getName());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Type 2 opens the artist page by collection id. Every other type, albums
                    // included, opens the collection detail page with the full Col object.
                    if (2 == col.getColType()) {
                        ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(), sourceEvtData);
                    } else {
                        DetailColActivity.startColPageSimple(mContext, col, sourceEvtData);
                    }
                }
            });
        } else if (item.getVideo() != null) {
            Video video = item.getVideo();
            layout.setVisibility(View.VISIBLE);
            String icon_url = ItemCache.getInstance().buildMediaUrl(video.getIconID());
            ImageLoader.loadImageWithColor(icon, icon_url, R.drawable.default_col_icon);
            type.setText(mContext.getString(R.string.video));
            title.setText(video.getName());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the video's recommendation engine and version into the shared
                    // tracking object before opening the detail page. Any later launch from this
                    // adapter reports these values until they are overwritten.
                    sourceEvtData.setRcmdengine(video.getRcmdEngine());
                    sourceEvtData.setRcmdengineversion(video.getRcmdEngineVersion());
                    NavigationUtils.openVideoDetail(mContext, video.getVideoSource(), video.getVideoID(), true, sourceEvtData);
                }
            });

        } else if (item.getLikedUserInfo() != null) {
            // This branch is reached only when the message has no music, collection or video.
            User user = item.getLikedUserInfo();
            layout.setVisibility(View.VISIBLE);
            // Avatars go through buildImageUrl, while the other cards use buildMediaUrl.
            String icon_url = ItemCache.getInstance().buildImageUrl(user.getAvatar());
            ImageLoader.loadImageWithColor(icon, icon_url, R.drawable.icon_user_default);
            type.setText(mContext.getString(R.string.share_user));
            title.setText(user.getUserName());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user's profile by uid. Concatenating with an empty string turns a
                    // numeric uid such as 7 into "7".
                    ArtistsDetailActivity.launchWithOwner(mContext, user.getUid() + "", sourceEvtData);
                }
            });
        }

    }

    /**
     * Renders a message about another user. It hides the team-only views, shows the transfer text
     * and clears the name. The row, the avatar and the info card are each wired to open that
     * user's profile, or to prompt for login when logged out.
     */
    private void handlerTransfer(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        renewNowLayout.setVisibility(View.GONE);
        hideFollowLayout.setVisibility(View.GONE);
        tvTransfer.setVisibility(View.VISIBLE);
        tvName.setText("");
        User user = item.getLikedUserInfo();
        // Without a liked user there is nothing to link to, so binding stops after the visibility
        // reset and the name clearing.
        if (user == null) {
            return;
        }
        tvTransfer.setText(item.getContent());

        // The logged-in check runs at tap time, so a user who logs in after the row was bound can
        // open the profile without a rebind.
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    ArtistsDetailActivity.launchWithOwner(mContext, user.getUid() + "", sourceEvtData);

                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });

        // The user's avatar replaces the team icon, with the default user drawable as fallback.
        ImageLoader.loadImageWithColor(coverImg, ItemCache.getInstance().buildImageUrl(user.getAvatar()), R.drawable.icon_user_default);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        // Both content views are emptied and hidden, so the transfer text is the only body shown.
        tvContent.setText("");
        tvContent.setVisibility(View.GONE);
        expandCommentDes.setText("");
        expandCommentDes.setVisibility(View.GONE);

        // Tapping the avatar behaves the same as tapping the whole row.
        coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    ArtistsDetailActivity.launchWithOwner(mContext, user.getUid(), sourceEvtData);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        // The info card behaves the same as the other two targets, even though this handler does
        // not change the card's visibility.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    ArtistsDetailActivity.launchWithOwner(mContext, user.getUid(), sourceEvtData);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });


    }




    /**
     * Renders a team request to rate the app. The message text goes into both the plain and the
     * expandable content views, and the rate button is shown. The button, the row and the hidden
     * info card each open the store page for this app's package, or prompt for login when logged
     * out.
     */
    private void handlerAppComment(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        ImageLoader.loadImageWithResource(coverImg, null, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        // The same content is set on both text views, and both are made visible above.
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        renewNowLayout.setVisibility(View.VISIBLE);
        // Repeats initView's default label explicitly, so this row keeps the rate label regardless
        // of that default.
        renewNowLayout.setText(R.string.rate_now);
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    // The package name comes from the application instance rather than the adapter
                    // context.
                    AppUtils3.openPlayStoreWeb(MusicApplication.getInstance().getPackageName());
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    AppUtils3.openPlayStoreWeb(MusicApplication.getInstance().getPackageName());
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    AppUtils3.openPlayStoreWeb(MusicApplication.getInstance().getPackageName());
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }

    /**
     * Renders a team message about a track. It shows the content block and hides the background
     * view. When music is present, it fills the header, body and an info card with the track name,
     * artist and album art. Taps on the row and on the info card start one-track playback through
     * playMusic.
     */
    @SuppressLint("SetTextI18n")
    private void handlerLyric(BaseViewHolderEx helper, Message item) {
        contentLayout.setVisibility(View.VISIBLE);
        tvUserMsgContent.setVisibility(View.GONE);

        hideFollowLayout.setVisibility(View.VISIBLE);

        tvContent.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);

        privateMsgItemView.setVisibility(View.GONE);
        renewNowLayout.setVisibility(View.GONE);
        tvUserMsgContent.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);

        Music music = item.getMusic();
        // With no music the row keeps the visibility changes made so far but gets no text, icon or
        // listeners.
        if (music == null) {
            return;
        }
        ImageLoader.loadImageWithResource(coverImg, null, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        tvUserMsgContent.setText(item.getContent());
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        tvContent.setText(item.getContent());
        // The expandable view is cleared, so only tvContent and tvUserMsgContent carry the message
        // text here.
        expandCommentDes.setText("");

        // A no-op listener makes the name clickable. Taps on it do nothing instead of reaching the
        // row listener, and any listener left by a recycled row is replaced.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Likewise swallows taps on the message text so they do not start playback.
        tvUserMsgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The local music is captured, so tapping this row plays its own track even after the view
        // fields point at another row.
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMusic(music);
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMusic(music);
            }
        });

        infoLayout.setVisibility(View.VISIBLE);
        // The track name goes in infoType and the artist in infoName.
        infoType.setText(music.getName());
        infoLayout.setVisibility(View.VISIBLE);
        // Album art is loaded only when the track belongs to an album. Otherwise infoImg is left
        // as it was.
        if (music.getBeAlbum() != null) {
            ImageLoader.loadImageWithColor(infoImg, ItemCache.getInstance().buildMediaUrl(music.getBeAlbum().getSmIconIdOrLowIconId()),
                    R.drawable.default_col_icon);
        }
        infoName.setText(music.getArtist());
        // This listener replaces the one set above. Both play the same captured track.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMusic(music);
            }
        });
    }


    /**
     * Renders a team notice that the subscription is on hold. The message is shown in both content
     * views and a renew button is displayed. The button, the row and the hidden info card each
     * open the subscribe scene with argument 0 when logged in, or a login dialog otherwise.
     */
    @SuppressLint("StringFormatInvalid")
    private void handlerSubHold(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        // Loads the team drawable through the color-based loader. The rate and user handlers use
        // loadImageWithResource instead.
        ImageLoader.loadImageWithColor(coverImg, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        renewNowLayout.setVisibility(View.VISIBLE);
        // Replaces initView's rate label with the renew label.
        renewNowLayout.setText(mContext.getString(R.string.renew_now));
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    // The same scene argument, 0, is used by every subscription handler that opens
                    // the subscribe screen.
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }

    /**
     * Renders the subscription-expired notice with the same layout, renew label and login-gated
     * subscribe routing as the on-hold handler.
     */
    @SuppressLint("StringFormatInvalid")
    private void handlerSubExpire(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        ImageLoader.loadImageWithColor(coverImg, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        renewNowLayout.setVisibility(View.VISIBLE);
        renewNowLayout.setText(mContext.getString(R.string.renew_now));
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }

    /**
     * Renders the subscription-cancelled notice using the same template as the expiry handler,
     * including the renew button and subscribe routing.
     */
    @SuppressLint("StringFormatInvalid")
    private void handlerSubCanceled(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        ImageLoader.loadImageWithColor(coverImg, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        renewNowLayout.setVisibility(View.VISIBLE);
        renewNowLayout.setText(mContext.getString(R.string.renew_now));
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }


    /**
     * Shared by the success and ad commands. It follows the subscription template except that the
     * renew button stays hidden. The button's label and listener are still set, so only the row
     * and info-card listeners can be reached by a tap.
     */
    @SuppressLint("StringFormatInvalid")
    private void handlerSubSucceed(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        ImageLoader.loadImageWithColor(coverImg, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        // Hidden here, unlike the other subscription handlers, which show the button.
        renewNowLayout.setVisibility(View.GONE);
        renewNowLayout.setText(mContext.getString(R.string.renew_now));
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }

    /**
     * Renders the short-term expiry warning with the standard subscription template: renew button
     * shown and login-gated subscribe routing on all three targets.
     */
    @SuppressLint("StringFormatInvalid")
    private void handlerSubHourExpire(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        ImageLoader.loadImageWithColor(coverImg, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        renewNowLayout.setVisibility(View.VISIBLE);
        renewNowLayout.setText(mContext.getString(R.string.renew_now));
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }

    /**
     * Serves both the two-day and three-day warnings. The message content carries the difference,
     * since the layout and routing are identical.
     */
    @SuppressLint("StringFormatInvalid")
    private void handlerSubDayExpire(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        ImageLoader.loadImageWithColor(coverImg, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        renewNowLayout.setVisibility(View.VISIBLE);
        renewNowLayout.setText(mContext.getString(R.string.renew_now));
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }


    /**
     * Renders the coin-balance notice with the subscription layout and a visible renew button. All
     * three listeners are empty, so taps on the button, row or info card do nothing. They also
     * replace any routing left from a recycled row.
     */
    @SuppressLint("StringFormatInvalid")
    private void handlerSubOwnCoin(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        ImageLoader.loadImageWithColor(coverImg, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        renewNowLayout.setVisibility(View.VISIBLE);
        renewNowLayout.setText(mContext.getString(R.string.renew_now));
        // The button is shown with the renew label but does nothing when tapped.
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Renders the subscription guide. Because it never sets the button text, the button keeps the
     * rate label from initView while routing to the subscribe scene like the other subscription
     * handlers.
     */
    private void handlerSubGuide(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        // Uses the resource loader with a null URL, as the user and rate handlers do, rather than
        // the color-based call.
        ImageLoader.loadImageWithResource(coverImg, null, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        // Made visible without a label change, so the text comes from initView's default.
        renewNowLayout.setVisibility(View.VISIBLE);
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }

    /**
     * Renders the subscription-period notice with the standard template: renew label, visible
     * button, and login-gated subscribe routing on the button, row and info card.
     */
    @SuppressLint("StringFormatInvalid")
    private void handlerSubPeriod(BaseViewHolderEx helper, Message item) {
        tvUserMsgContent.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        tvContent.setVisibility(View.VISIBLE);

        privateMsgItemLayout.setVisibility(View.VISIBLE);
        expandCommentDes.setVisibility(View.VISIBLE);
        hideFollowLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(), mContext.getContentResolver()));
        ImageLoader.loadImageWithColor(coverImg, R.drawable.mask_boom_icon_78, 0);
        tvName.setText(R.string.boom_player_team);
        tvName.setMaxLines(1);
        tvContent.setText(item.getContent());
        expandCommentDes.setText(item.getContent());
        renewNowLayout.setVisibility(View.VISIBLE);
        // Sets the renew label so that this row does not show initView's rate label.
        renewNowLayout.setText(mContext.getString(R.string.renew_now));
        renewNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        privateMsgItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                } else {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
            }
        });
    }
}
