/*
 * Binds "followed you" notification messages into list rows, filling avatar, name with a gender
 * icon, time and a follow button whose look comes from the logged-in user's following cache.
 * Tapping the row opens the follower's artist detail page, or a login dialog when signed out, and
 * always sends a click tracking event. Tapping the button toggles the follow in the cache,
 * restyles the button and posts the new state on a LiveEventBus channel. Background drawables are
 * created lazily and held in fields, so every row in one state shares the same instance.
 */
package com.obrerel.ui.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.RippleView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.User;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import playback.stats.OperationResult;
import skin.SkinManager;

import java.util.List;
import java.util.Map;

public class MessageFollowersAdapter extends TrackPointAdapter<Message> {

    private Context mContext;
    private static final String TAG = "MessageFollowersAdapter";
    /**
     * Background for rows already being followed; loaded on first need and then reused by every
     * such row this adapter binds.
     */
    private Drawable drawable_recommend_people_btn;
    /**
     * Background for rows not yet followed; it is tinted with SkinAttribute.imgColor2 only when
     * first created, so the colour is read once per adapter.
     */
    private GradientDrawable drawable_recommend_people_btn_n;
    private Drawable shapeBtSelect;
    private Drawable shapeBtSelected;

    /**
     * Source passed to the artist detail page when a row is tapped; callers can replace it through
     * setSourceEvtData.
     */
    private SourceEvtData sourceEvtData = new SourceEvtData("Notification_Messages", "Notification_Messages");

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public MessageFollowersAdapter(Context context, List<Message> data) {
        super(R.layout.item_message_followers_layout, data);
        mContext = context;
        // Loaded from the application instance rather than the context given to the constructor.
        shapeBtSelect = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.shape_bt_select);
        shapeBtSelected = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.shape_bt_selected);
    }

    private List<Message> mFollowsMsgList;

    public void setFollowsMsgList(List<Message> list) {
        mFollowsMsgList = list;
    }

    private Map<String, List<Message>> groupUserMessagesList;

    public void setGroupUserMessagesList(Map<String, List<Message>> groupUserMessagesList) {
        this.groupUserMessagesList = groupUserMessagesList;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    @Override
    protected void convert(BaseViewHolderEx holder, Message messageAlert) {
        super.convert(holder, messageAlert);

        // Only CMD_FOLLOWED messages get row content here; any other command keeps just what
        // super.convert binds.
        switch (messageAlert.getCmd()) {
            case "CMD_FOLLOWED":
                handlerCMDFollowed(holder, messageAlert);
                break;
        }
    }

    /**
     * 处理关注了 关注模块
     *
     * @param holder
     * @param messageAlert
     */
    private void handlerCMDFollowed(final BaseViewHolderEx holder, final Message messageAlert) {

        final RelativeLayout followerLayout = (RelativeLayout) holder.getViewOrNull(R.id.follower_layout);//点击条目
        final ImageView mUserHeadIconView = (ImageView) holder.getViewOrNull(R.id.user_header);//用户头像
        final TextView mUserNameView = (TextView) holder.getViewOrNull(R.id.user_name);//用户名字
        final TextView mFollowerTimeView = (TextView) holder.getViewOrNull(R.id.follower_time);//条目时间
        final RippleView mFollowView = (RippleView) holder.getViewOrNull(R.id.follow);//关注整体
        final TextView mTxtFollow = (TextView) holder.getViewOrNull(R.id.txtFollow);//关注文字
        final ProgressBar mProgressBar = (ProgressBar) holder.getViewOrNull(R.id.progressFollow);//关注loading

        // With no follower user the method returns before setting text, images or click listeners,
        // so the row keeps whatever it showed before.
        final User user = messageAlert.getLikedUserInfo();
        if (user == null) {
            return;
        }
        // The trailing space separates the name from the gender icon drawn at its end.
        mUserNameView.setText(user.getUserName() + " ");
        Drawable otherDrawable;
        // Only the exact value "F" picks the women icon; null or any other value falls back to the
        // male icon.
        if (user.getSex() != null && user.getSex().equals("F")) {
            otherDrawable = mContext.getResources().getDrawable(R.drawable.icn_women);
        } else {
            otherDrawable = mContext.getResources().getDrawable(R.drawable.icon_male);
        }
        if (otherDrawable != null) {//加载性别图标
            otherDrawable.setBounds(0, 0, otherDrawable.getMinimumWidth(), otherDrawable.getMinimumHeight());
            mUserNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, otherDrawable, null);
        }
        ImageLoader.loadImageWithColor(mUserHeadIconView, ItemCache.getInstance().buildImageUrl(user.getAvatar()), R.drawable.icon_user_default);
        mFollowerTimeView.setText(FormatUtils.formatDateTime(messageAlert.getTimestamp(), mContext.getContentResolver()));//时间
        // The button's child views are stored on the button under their own ids, so the click
        // listener can fetch them from the clicked view instead of from the holder.
        mFollowView.setTag(R.id.txtFollow,mTxtFollow);
        mFollowView.setTag(R.id.follow,mFollowView);
        mFollowView.setTag(R.id.progressFollow,mProgressBar);

        // Initial state comes from the cache; isFollow gives false when no one is signed in or no
        // cache exists, so those rows show the follow style.
        if (isFollow(user.getUid())) {
            //换背景
            if (drawable_recommend_people_btn == null) {
                drawable_recommend_people_btn = mContext.getResources().getDrawable(R.drawable.more_bg_new);
            }
            mFollowView.setBackground(drawable_recommend_people_btn);;
            mTxtFollow.setText(R.string.profile_following);
            SkinManager.getInstance().setTextColor2(mTxtFollow, mContext.getResources().getColor(R.color.color_999999));
        } else {
            //换背景
            if (drawable_recommend_people_btn_n == null) {
                drawable_recommend_people_btn_n = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
                drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
            }
            // Clears any compound drawable on the label so a recycled row shows plain text.
            mTxtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            mTxtFollow.setText(R.string.profile_follow_lite);
            mFollowView.setBackground(drawable_recommend_people_btn_n);
            SkinManager.getInstance().setTextColor2(mTxtFollow, SkinAttribute.bgColor5);

        }

        // Listeners are set again on each bind, so a recycled row acts on the user of the message
        // it now shows.
        followerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    ArtistsDetailActivity.launchWithOwner(mContext, user.getUid() + "", getSourceEvtData());
                } else {
                    // The cast needs the adapter to have been built with an Activity context.
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                }
                setClickPoint();
            }
        });
        mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users only see the login dialog; the cache is not touched.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialog((Activity) mContext);
                    return;
                }
                String loggedInUid = UserManager.getInstance().getLoggedInUid();
                FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
                // An empty uid or missing cache makes the tap do nothing, with no feedback.
                if (TextUtils.isEmpty(loggedInUid) || followingCache == null) {
                    return;
                }

                // The state is toggled first and read back, so the UI follows the cache, e.g. a
                // followed user becomes unfollowed and the button then shows the follow text.
                followingCache.toggleFollowing(user.getUid());
                boolean isFollowing = followingCache.isFollowing(user.getUid());//关注状态


                TextView mTxtFollow = (TextView) v.getTag(R.id.txtFollow);
                RippleView mFollowView = (RippleView) v.getTag(R.id.follow);
                ProgressBar mProgressBar = (ProgressBar) v.getTag(R.id.progressFollow);


                // Each tap builds a new drawable instead of reusing the shared field, so its tint
                // is the current imgColor2.
                GradientDrawable drawable_recommend_people_btn_n = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
                if (!isFollowing) {//未关注中 取关后
                    // Unfollowed: hides the spinner and returns straight to the follow style with
                    // no delay.
                    mProgressBar.setVisibility(View.GONE);
                    mTxtFollow.setText(R.string.profile_follow_lite);
                    drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                    drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
                    mFollowView.setBackground(drawable_recommend_people_btn_n);
                    SkinManager.getInstance().setTextColor2(mTxtFollow, SkinAttribute.bgColor5);
                    mTxtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {//点击关注后
                    mTxtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTxtFollow.setText(R.string.profile_follow_wait_lite);
                    drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                    drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
                    mFollowView.setBackground(drawable_recommend_people_btn_n);
                    // -1 as an ARGB int is opaque white.
                    SkinManager.getInstance().setTextColor2(mTxtFollow, -1);
                    // Following: shows the waiting text and spinner, then after 200 ms switches to
                    // the grey following style; the views are those taken from the button's tags.
                    mProgressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Drawable drawable_recommend_people_btn = mContext.getResources().getDrawable(R.drawable.more_bg_new);

                            mProgressBar.setVisibility(View.GONE);
                            // Removes this runnable from the progress bar's queue once it has
                            // started running.
                            mProgressBar.removeCallbacks(this);
                            mFollowView.setBackground(drawable_recommend_people_btn);
                            mTxtFollow.setText(R.string.profile_following);
                            SkinManager.getInstance().setTextColor2(mTxtFollow, mContext.getResources().getColor(R.color.color_999999));
                        }
                    }, 200);
                }
                // Posts the new follow state, tagged with this adapter's simple class name, on the
                // operation_profile_follow_or_not channel; it runs for both directions, right
                // after the toggle and before the delayed restyle.
                LiveEventBus.get("operation_profile_follow_or_not").post(new OperationResult(isFollowing, MessageFollowersAdapter.this.getClass().getSimpleName()));

            }
        });


    }


    /**
     * Checks getCurrentUid, while the click listener checks getLoggedInUid; a non-empty uid with a
     * present cache is needed for a true result.
     */
    private boolean isFollow(String uid) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
            FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
            return followingCache != null && followingCache.isFollowing(uid);
        }
        return false;
    }


    /**
     * Builds an item click event carrying the current network state and sends it; the row listener
     * calls it after either the launch or the login dialog.
     */
    private void setClickPoint() {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        EvlEvent evtEvent = EvlEventFactory.buildItemClickEvent("NOTIFICATION_Messages_Followers_Click", evtData);
        EvlTracker.getInstance().sendEvent(evtEvent);
    }
}
