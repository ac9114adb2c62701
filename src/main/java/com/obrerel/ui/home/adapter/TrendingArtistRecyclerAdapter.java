/*
 * Binds Col items into rows of a trending-artist list and handles clicks on those rows. Each row
 * shows a rank number and a rank-change badge, a cover image, the artist name, and bold-numbered
 * play and follower counts; for TYPE_MORE and TYPE_WHAT_NEW_SUGGEST it also shows a follow button.
 * The adapter is the click listener for both the row and the follow button, and convert stores the
 * Col as each view's tag so that onClick can get it back. The follow button also carries its text
 * view, itself and its progress bar as keyed tags for handlerFollow. The type, basePos, from,
 * homeItem and sourceEvtData fields are set through setters and read during binding and clicks.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.RippleView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;
import skin.SkinManager;
import trending.TrendingTracker;
import ui.font.NunitoFonts;

import java.util.List;

public class TrendingArtistRecyclerAdapter extends TrackPointAdapter<Col> implements View.OnClickListener {
    private static final String TAG = "TrendingArtistRecyclerAdapter";
    public static final int TYPE_MORE = 1;
    public static final int TYPE_WHAT_NEW_SUGGEST = 2;
    private TrendingHomeBean homeItem;
    /**
     * Read by convert, coverArtistName and onClick to pick the row layout and the tracking flag;
     * it is assigned only in setType.
     */
    int type;
    private Context mContext;
    private List<Col> artistList;
    /**
     * One GradientDrawable shared by every unfollowed row's follow button, and recoloured with the
     * skin colour on each bind.
     */
    private GradientDrawable drawable_recommend_people_btn_n;
    private Drawable drawable_recommend_people_btn;
    private int followTextColor;
    private String defaultValue;
    private Drawable drawable_following;
    /**
     * Offset added to each adapter position to give the displayed rank, which starts at basePos +
     * 1.
     */
    private int basePos;
    /**
     * Only the value "msg_what_news" is checked, in onClick, to send an extra follow-click event.
     */
    private String from;
    private SourceEvtData sourceEvtData;

    /**
     * The type argument goes only to the base class; this.type stays at its default until setType
     * is called. The drawables and the grey follow colour are loaded once from the application
     * context and reused for every row.
     */
    public TrendingArtistRecyclerAdapter(Context context, List<Col> data, int type) {
        super(type, data);
        this.mContext = context;
        this.artistList = data;
        this.defaultValue = context.getResources().getString(R.string.unknown);
        drawable_recommend_people_btn = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.more_bg_new);
        drawable_recommend_people_btn_n = (GradientDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.recommend_people_btn_n);
        drawable_following = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.following);
        // Gives the following icon its intrinsic size as bounds so it can be drawn as a compound
        // drawable.
        drawable_following.setBounds(0, 0, drawable_following.getIntrinsicWidth(), drawable_following.getIntrinsicHeight());
        followTextColor = ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_999999);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    @Override
    public void convert(BaseViewHolderEx holder, Col col) {
        // The Col is set as the row's tag so that onClick can recover which item was tapped.
        convertAddShowView(holder.itemView(), holder.layoutPosition(), col);
        holder.itemView().setOnClickListener(this);
        holder.itemView().setTag(col);

        // Suggest rows have no ranking, so both rank views are hidden; other types fill them in.
        if (type == TYPE_WHAT_NEW_SUGGEST) {
            TextView tv_ranking_index = holder.getViewOrNull(R.id.tv_ranking_index);
            TextView tv_ranking_lift = holder.getViewOrNull(R.id.tv_ranking_lift);
            tv_ranking_index.setVisibility(View.GONE);
            tv_ranking_lift.setVisibility(View.GONE);
        } else {
            coverIndexView(holder, col);
            coverRankingLiftView(holder, col);
        }
        coverCoverIconView(holder, col);
        coverArtistName(holder, col);
    }

    private void coverIndexView(BaseViewHolderEx holder, Col col) {
        TextView tv_ranking_index = holder.getViewOrNull(R.id.tv_ranking_index);
        // Example: with basePos 10 and layout position 0 the row shows "11"; with basePos 0 and
        // position 2 it shows "3".
        tv_ranking_index.setText((basePos + holder.layoutPosition() + 1) + "");
        // Ranks 1 to 3 are drawn larger (18) and bold in textColor2; rank 4 and up use size 16,
        // normal weight and textColor3.
        if (basePos + holder.layoutPosition() + 1 < 4) {
            tv_ranking_index.setTextSize(18);
            NunitoFonts.applyTypeface(tv_ranking_index, Typeface.BOLD);
            tv_ranking_index.setTextColor(SkinAttribute.textColor2);
        } else {
            tv_ranking_index.setTextSize(16);
            NunitoFonts.applyTypeface(tv_ranking_index, Typeface.NORMAL);
            tv_ranking_index.setTextColor(SkinAttribute.textColor3);
        }
    }

    private void coverRankingLiftView(BaseViewHolderEx holder, Col col) {
        TextView tv_ranking_lift = holder.getViewOrNull(R.id.tv_ranking_lift);
        // Keep the layout's own text color so that numeric rows can go back to it.
        if (tv_ranking_lift.getTag(R.id.tv_ranking_lift) == null) {
            tv_ranking_lift.setTag(R.id.tv_ranking_lift, tv_ranking_lift.getTextColors());
        }
        // 处理升降图标和升降数量
        int liftNum = 0;
        // The change value is a string. "New" (any case) shows the new label in the rank_top
        // colour with no icon; anything else is parsed as a signed number.
        if ("New".equalsIgnoreCase(col.getLiftNum())) {
            tv_ranking_lift.setText(R.string.search_new);
            tv_ranking_lift.setTextColor(mContext.getResources().getColor(R.color.rank_top));
            tv_ranking_lift.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            tv_ranking_lift.setTextColor((ColorStateList) tv_ranking_lift.getTag(R.id.tv_ranking_lift));
            // "-" and any string that fails to parse both count as 0, meaning no change.
            if (!"-".equals(col.getLiftNum())) {
                try {
                    liftNum = Integer.parseInt(col.getLiftNum());
                } catch (Exception e) {
                    liftNum = 0;
                }
            }
            // The text shows only the size of the change, and the arrow gives the direction. For
            // example, "7" shows "7" with an up arrow, "-150" shows "99+" with a down arrow, and
            // "150" shows "99+" with an up arrow.
            if (liftNum > 99) {
                tv_ranking_lift.setText("99+");
            } else if (liftNum < -99) {
                tv_ranking_lift.setText("99+");
            } else {
                tv_ranking_lift.setText(Math.abs(liftNum) + "");
            }
            Drawable liftDrawable = null;
            if (liftNum > 0) {
                tv_ranking_lift.setCompoundDrawablePadding(DensityUtils.dpToPx(mContext, 2));
                // mutate() gives this copy its own state, so the colour filter does not tint other
                // users of the same icon resource.
                liftDrawable = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.icon_rankings_up)).mutate();
                liftDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            } else if (liftNum < 0) {
                tv_ranking_lift.setCompoundDrawablePadding(DensityUtils.dpToPx(mContext, 2));
                liftDrawable = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.icon_rankings_down)).mutate();
                liftDrawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
            } else {
                // No change shows an icon only, with no text and zero padding between the icon and
                // the text.
                tv_ranking_lift.setText("");
                tv_ranking_lift.setCompoundDrawablePadding(0);
                liftDrawable = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.icon_rankings_no_change)).mutate();
                liftDrawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
            }
            liftDrawable.setBounds(0, 0, liftDrawable.getMinimumWidth(), liftDrawable.getMinimumHeight());
            tv_ranking_lift.setCompoundDrawablesRelativeWithIntrinsicBounds(liftDrawable, null, null, null);
        }
    }

    private ImageView coverCoverIconView(BaseViewHolderEx holder, Col col) {
        ImageView iv_cover_icon = holder.getViewOrNull(R.id.iv_cover_icon);
        // Picks a drawable by the artist's sex: "F" gives the woman icon and "G" the group icon.
        // Any other value, or a null artist, gives the man icon. It is passed to the loader along
        // with the image URL.
        int resId;
        Artist artist = col.getArtist();
        if (artist != null) {
            String sex = artist.getSex();
            if ("F".equals(sex)) {
                resId = R.drawable.icon_big_siger_woman;
            } else if ("G".equals(sex)) {
                resId = R.drawable.icon_big_siger_group;
            } else {
                resId = R.drawable.icon_big_siger_man;
            }
        } else {
            resId = R.drawable.icon_big_siger_man;
        }
        ImageLoader.loadImageWithColor(iv_cover_icon,
                ItemCache.getInstance().buildImageUrl(col.getSmIconIdOrLowIconId("_120_120.")), resId);
        return iv_cover_icon;
    }

    private void coverArtistName(BaseViewHolderEx holder, Col col) {
        RippleView follow = holder.getViewOrNull(R.id.follow);
        TextView txtFollow = holder.getViewOrNull(R.id.txtFollow);
        TextView tv_artist_name = holder.getViewOrNull(R.id.tv_artist_name);
        TextView tv_total_plays = holder.getViewOrNull(R.id.tv_total_plays);
        TextView tv_followers = holder.getViewOrNull(R.id.tv_followers);
        ProgressBar progressFollow = holder.getViewOrNull(R.id.progressFollow);
        String artistName = col.getName();
        // A null or empty name falls back to the "unknown" string loaded in the constructor.
        tv_artist_name.setText(TextUtils.isEmpty(artistName) ? defaultValue : artistName);

        String totalPlays = FormatUtils.formatCount(col.getPlayCount());
        // Only the formatted count is bold. If formatCount returns "12", the span covers
        // characters 0 to 2, and the space and the label stay regular.
        SpannableStringBuilder totalPlaysSsb = new SpannableStringBuilder(totalPlays + " " + mContext.getResources().getString(R.string.total_plays));
        StyleSpan textSpan = new StyleSpan(Typeface.BOLD);
        totalPlaysSsb.setSpan(textSpan, 0, totalPlays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_total_plays.setText(totalPlaysSsb);


        String followers = FormatUtils.formatCount(col.getFollowerCount());
        SpannableStringBuilder followersSsb = new SpannableStringBuilder(followers + " " + mContext.getResources().getString(R.string.followers));
        StyleSpan followersTextSpan = new StyleSpan(Typeface.BOLD);
        followersSsb.setSpan(followersTextSpan, 0, followers.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_followers.setText(followersSsb);

        // Hidden on each bind so that a recycled row does not keep a spinner left over from an
        // earlier follow click.
        progressFollow.setVisibility(View.GONE);
        // Same as TYPE_MORE; those rows use smaller count text.
        if (1 == type) {
            tv_total_plays.setTextSize(10);
            tv_followers.setTextSize(10);
        }
        if (TYPE_MORE == type || TYPE_WHAT_NEW_SUGGEST == type) {
            if (TYPE_WHAT_NEW_SUGGEST == type) {
                tv_total_plays.setVisibility(View.GONE);
            }
            follow.setVisibility(View.VISIBLE);
            // The button reflects the current following cache: followed rows get the grey
            // "following" text on the more_bg_new background, and others get the "follow" text on
            // the skin-coloured shared drawable.
            if (isFollow(col)) {
                txtFollow.setText(R.string.profile_following);
                SkinManager.getInstance().setTextColor2(txtFollow, followTextColor);
                drawable_following.setColorFilter(followTextColor, PorterDuff.Mode.SRC_ATOP);
                txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                follow.setBackground(drawable_recommend_people_btn);
            } else {
                txtFollow.setText(R.string.profile_follow_lite);
                SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
                drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
                drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                follow.setBackground(drawable_recommend_people_btn_n);
            }
            // The user's own artist profile gets no follow button
            if (col.getAfid() > 0
                    && TextUtils.equals(String.valueOf(col.getAfid()), UserManager.getInstance().getUserCopy().getUid())) {
                // INVISIBLE rather than GONE keeps the button's space in the row, so the layout
                // does not shift.
                follow.setVisibility(View.INVISIBLE);
            } else {
                follow.setVisibility(View.VISIBLE);
            }

            // onClick reads the Col from the plain tag, and handlerFollow reads the three views
            // from the id-keyed tags, so all four must be set before a click can happen.
            follow.setTag(col);
            follow.setTag(R.id.txtFollow, txtFollow);
            follow.setTag(R.id.follow, follow);
            follow.setTag(R.id.progressFollow, holder.getViewOrNull(R.id.progressFollow));
            follow.setOnClickListener(this);
        } else {
            follow.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false when no user id is present or the following cache is null. Otherwise it asks
     * the cache about the Col's afid written as a decimal string.
     */
    private boolean isFollow(Col col) {
        String uid = UserManager.getInstance().getCurrentUid();
        // 登录后才执行后面代码
        if (!TextUtils.isEmpty(uid)) {
            FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
            if (followingCache != null) {
                return followingCache.isFollowing("" + col.getAfid());
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {

        Object tag = v.getTag();
        if (null != tag && tag instanceof Col) {

            Col col = (Col) tag;
            String id = col.getColID();
            // The follow button and the row both carry a Col tag, so the view id is what tells a
            // follow tap apart from a row tap.
            if (v.getId() == R.id.follow) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    // mContext is cast to Activity here, so the adapter must be built with an
                    // Activity context for logged-out follow taps to work.
                    LoginDialogHelper.showLoginDialogForSource((Activity) mContext, 3);
                    return;
                }
                String uid = UserManager.getInstance().getLoggedInUid();
                FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
                if (!TextUtils.isEmpty(uid) && followingCache != null) {
                    // Toggles first and then reads back, so handlerFollow gets the state after the
                    // tap, where true means the user now follows the artist.
                    followingCache.toggleFollowing("" + col.getAfid());
                    boolean isFollow = followingCache.isFollowing("" + col.getAfid());

                    if("msg_what_news".equals(from)){
                        setFollowClickPoint(col);
                    }

                    handlerFollow(isFollow, v);
                }


            } else if (!TextUtils.isEmpty(id)) {
                ArtistsDetailActivity.launchWithRcmd(mContext, id,
                        col.getRcmdEngine(),col.getRcmdEngineVersion(),sourceEvtData);
                // The boolean tells the tracker whether the tap came from a TYPE_MORE list.
                if(1 == type){
                    TrendingTracker.trackCategoryClick(homeItem, "", true);
                } else {
                    TrendingTracker.trackCategoryClick(homeItem, "", false);
                }
            }
        }


    }

    /**
     * Sends a click event with the artist's afid, user name, item type and id, and recommendation
     * engine data, under a fixed follow source label and event name.
     */
    private void setFollowClickPoint(Col col) {
        if (col == null) {
            return;
        }

        EvtData data = new EvtData();
        data.setNetworkState();
        data.setAfid("" + col.getAfid());
        data.setUserName(col.getUserName());
        data.setFollowSource("Notification_WhatsNew_SuggestedArtist_More");
        data.setItemType(col.getBeanType());
        data.setItemID(col.getItemID());
        data.setRcmdEngine(col.getRcmdEngine());
        data.setRcmdEngineVersion(col.getRcmdEngineVersion());
        EvlEvent event = EvlEventFactory.buildClickEventWithData("NOTIFICATIONWHATSNEWSUGGESTEDARTIST_FollowButton_MORE_CLICK", data);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Redraws the follow button from the views stored on its tags. Unfollowing switches straight
     * back to the "follow" look. Following shows a wait label with a spinner, then after 200 ms
     * switches to the grey "following" look that convert uses for followed rows.
     */
    private void handlerFollow(boolean isFllow, View v) {
        TextView txtFollow = (TextView) v.getTag(R.id.txtFollow);
        RippleView follow = (RippleView) v.getTag(R.id.follow);
        ProgressBar progressBar = (ProgressBar) v.getTag(R.id.progressFollow);
        GradientDrawable gradientRecommend = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
        if (!isFllow) {
            progressBar.setVisibility(View.GONE);
            txtFollow.setText(R.string.profile_follow_lite);
            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
            gradientRecommend.setStroke(0, SkinAttribute.imgColor2);
            gradientRecommend.setColor(SkinAttribute.imgColor2);
            follow.setBackground(gradientRecommend);
            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            progressBar.setVisibility(View.VISIBLE);
            txtFollow.setText(R.string.profile_follow_wait_lite);
            gradientRecommend.setStroke(0, SkinAttribute.imgColor2);
            gradientRecommend.setColor(SkinAttribute.imgColor2);
            follow.setBackground(gradientRecommend);
            SkinManager.getInstance().setTextColor2(txtFollow, Color.WHITE);
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Drawable d = mContext.getResources().getDrawable(R.drawable.more_bg_new);
                    progressBar.setVisibility(View.GONE);
                    // Clears any other pending posts of this same runnable on the progress bar.
                    progressBar.removeCallbacks(this);
                    follow.setBackground(d);
                    txtFollow.setText(R.string.profile_following);
                    SkinManager.getInstance().setTextColor2(txtFollow, mContext.getResources().getColor(R.color.color_999999));
                }
            }, 200);
        }

    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Must be set before binding, because the rank text and its styling are computed during
     * convert.
     */
    public void setBasePos(int basePos) {
        this.basePos = basePos;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Passed to TrendingTracker when a row is tapped.
     */
    public void setHomeItem(TrendingHomeBean homeItem) {
        this.homeItem = homeItem;
    }
    /**
     * Passed to ArtistsDetailActivity when a row is tapped, and returned by getSourceEvtData.
     */
    public void setSourceEvtData(SourceEvtData s){
        this.sourceEvtData = s;
    }
}
