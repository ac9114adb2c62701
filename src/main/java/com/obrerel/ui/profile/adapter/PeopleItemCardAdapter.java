/*
 * Binds one People record into a follow-list row. The row shows the name with a gender icon, a
 * formatted follower count with a singular or plural label, the avatar and VIP badge, and a follow
 * button whose look comes from the logged-in user's FollowingCache. Tapping the button toggles the
 * cache entry; when the new state is followed, a waiting state shows for 200 ms before the
 * following look. The outcome is posted on the "operation_profile_follow_or_not" LiveEventBus
 * channel, tagged with this adapter's simple class name. Tapping the row opens the person's artist
 * page, with a visit source chosen from reqType. Any pending delayed runnable is kept as a tag on
 * the row's progress bar, so a rebind or a later tap can cancel it.
 */
package com.obrerel.ui.profile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import promo.config.VipIconUtils;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.VipUserHeaderView;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.kit.custom.RippleView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.People;
import com.obrerel.model.User;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.util.List;

import playback.stats.OperationResult;

import skin.SkinManager;

public class PeopleItemCardAdapter extends BaseCommonAdapter<People> implements LoadMoreModule {

    /**
     * Created on the first followed row that is bound, then reused as the background of every
     * followed row this adapter binds.
     */
    private Drawable drawable_recommend_people_btn;
    /**
     * Created on the first not-followed row and tinted once, at that moment, with
     * SkinAttribute.imgColor2; later binds reuse the same instance.
     */
    private GradientDrawable drawable_recommend_people_btn_n;
    private Context context;
    /**
     * Compared with the lowercase strings "followers" and "following" when a row is tapped, to
     * pick the visit source.
     */
    private String reqType;

    public PeopleItemCardAdapter(Context context, List<People> data, String reqType) {
        super(R.layout.item_follows, data);
        this.context= context;
        this.reqType= reqType;
    }

    /**
     * Returns true only when a current uid is set, a FollowingCache exists, and that cache reports
     * the target as followed; every other case returns false, so the row shows the follow style.
     */
    private boolean isFollow(String target) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
            FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
            if (followingCache != null) {
                return followingCache.isFollowing(target);
            }
        }
        return false;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * The follower count and its label are null-checked before use. Every other view is
     * dereferenced without a check, so R.layout.item_follows must contain all of them.
     */
    @Override
    public void convert(BaseViewHolderEx holder, People people) {
        TextView tvFollowCount= (TextView) holder.getViewOrNull(R.id.follower_count);
        TextView tvFollowCountLabel= (TextView) holder.getViewOrNull(R.id.line2_follower);
        TextView userName = (TextView) holder.getViewOrNull(R.id.follow_name);
        userName.setText(people.getUserName());
        RippleView follow = (RippleView) holder.getViewOrNull(R.id.follow);
        TextView txtFollow = (TextView) holder.getViewOrNull(R.id.txtFollow);
        ProgressBar progressFollow = (ProgressBar) holder.getViewOrNull(R.id.progressFollow);
        // The holder may be recycled from a row whose follow tap is still waiting out its 200 ms
        // delay. Removing that runnable here stops another person's "following" look from landing
        // on this row later.
        Object pendingFollowLook = progressFollow.getTag(R.id.progressFollow);
        if (pendingFollowLook instanceof Runnable) {
            progressFollow.removeCallbacks((Runnable) pendingFollowLook);
            progressFollow.setTag(R.id.progressFollow, null);
            progressFollow.setVisibility(View.GONE);
        }
        ImageView ivVipLabel = (ImageView) holder.getViewOrNull(R.id.iv_vip_label);
        VipUserHeaderView vipUserHeader = (VipUserHeaderView) holder.getViewOrNull(R.id.vip_header_view);
        Drawable gender = null;
        // Any sex value other than exactly "F", including null, gets the male icon.
        if (people.getSex() != null && people.getSex().equals("F"))
            gender = context.getResources().getDrawable(R.drawable.icn_women);
        else
            gender = context.getResources().getDrawable(R.drawable.icon_male);
        if (tvFollowCount != null) {
            tvFollowCount.setText(FormatUtils.formatCount(people.getFollowerCount()));
        }
        if (tvFollowCountLabel != null) {
            // Example: a count of 1 gives the singular label, while 0 or 2 give the plural one.
            if (people.getFollowerCount() == 1) {
                tvFollowCountLabel.setText(R.string.follower);
            } else {
                tvFollowCountLabel.setText(R.string.followers);
            }
        }

        String url = ItemCache.getInstance().buildImageUrl(people.getAvatar("_120_120."));
        vipUserHeader.loadHeaderImage(url, R.drawable.icon_user_default);
        vipUserHeader.setVipViews(people.getIsVip(), people.getSubType(), people.getVipType());

        // The boolean returned by applyVipBadge decides whether the badge gets a click that opens
        // the subscribe scene. Otherwise the listener is cleared, so a recycled badge does not
        // keep the previous row's click.
        if (VipIconUtils.applyVipBadge(ivVipLabel, people.getIsVip(), people.getSubType())) {
            ivVipLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscriptionManager2.openSubscribeScene(context, 0);
                }
            });
        } else {
            ivVipLabel.setOnClickListener(null);
        }

        if (gender != null) {
            gender.setBounds(0, 0, gender.getMinimumWidth(), gender.getMinimumHeight());
            userName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, gender, null);
        }
        // The id is turned into a string by concatenation, so it can be compared with the uid
        // string and used as the FollowingCache key.
        String afid = people.getAfid() + "";
        User user = UserManager.getInstance().getUser();
        // Visibility is written only when a User object exists; in that case the button is hidden
        // on the row of the logged-in user.
        if (user != null) {
            String uid = user.getUid();
            if (!TextUtils.isEmpty(afid) && afid.equals(uid)) {
                follow.setVisibility(View.GONE);
            }else {
                follow.setVisibility(View.VISIBLE);
            }
        }
        // The row's own views are stored as tags on the button, so the click handler reads them
        // back from the clicked view.
        follow.setTag(R.id.txtFollow, txtFollow);
        follow.setTag(R.id.follow, follow);
        follow.setTag(R.id.progressFollow, progressFollow);
        // Followed rows get the shared cached background with color_999999 text. Other rows get
        // the skin-tinted filled background, bgColor5 text and no compound drawables.
        if (isFollow(afid)) {
            if (drawable_recommend_people_btn == null)
                drawable_recommend_people_btn = getContext().getResources().getDrawable(R.drawable.more_bg_new);
            follow.setBackground(drawable_recommend_people_btn);
            txtFollow.setText(R.string.profile_following);
            SkinManager.getInstance().setTextColor2(txtFollow, getContext().getResources().getColor(R.color.color_999999));
        } else {
            if (drawable_recommend_people_btn_n == null) {
                drawable_recommend_people_btn_n = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.recommend_people_btn_n);
                drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
            }
            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            txtFollow.setText(R.string.profile_follow_lite);
            follow.setBackground(drawable_recommend_people_btn_n);
            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
        }

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while logged out only open the login dialog. The cast requires the
                // adapter's context to be an Activity; any other context throws
                // ClassCastException.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource((Activity) getContext(), 3);
                } else {
                    String loggedId = UserManager.getInstance().getLoggedInUid();
                    FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
                    if (!TextUtils.isEmpty(loggedId) && followingCache != null) {
                        String afid = people.getAfid() + "";
                        // The cache is toggled first and then read back, so result is the new
                        // state: true means now followed, false means now unfollowed.
                        followingCache.toggleFollowing(afid);
                        boolean result = followingCache.isFollowing(afid);
                        TextView txtFollow = (TextView) v.getTag(R.id.txtFollow);
                        RippleView follow = (RippleView) v.getTag(R.id.follow);
                        ProgressBar progressFollow = (ProgressBar) v.getTag(R.id.progressFollow);
                        Object pendingFollowLook = progressFollow.getTag(R.id.progressFollow);
                        // Cancels a runnable still pending from an earlier tap, so a quick follow
                        // followed by an unfollow cannot end on the following look.
                        if (pendingFollowLook instanceof Runnable) {
                            progressFollow.removeCallbacks((Runnable) pendingFollowLook);
                            progressFollow.setTag(R.id.progressFollow, null);
                        }
                        GradientDrawable drawable_recommend_people_btn_n = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.recommend_people_btn_n);
                        // An unfollow is shown at once. A follow shows the wait text, the spinner
                        // and white text, and a runnable switches to the following look 200 ms
                        // later.
                        if (!result) {
                            progressFollow.setVisibility(View.GONE);
                            txtFollow.setText(R.string.profile_follow_lite);
                            drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                            drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
                            follow.setBackground(drawable_recommend_people_btn_n);
                            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
                            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        } else {
                            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                            progressFollow.setVisibility(View.VISIBLE);
                            txtFollow.setText(R.string.profile_follow_wait_lite);
                            drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                            drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
                            follow.setBackground(drawable_recommend_people_btn_n);
                            SkinManager.getInstance().setTextColor2(txtFollow, Color.WHITE);
                            Runnable showFollowing = new Runnable() {
                                @Override
                                public void run() {
                                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.more_bg_new);
                                    progressFollow.setVisibility(View.GONE);
                                    progressFollow.removeCallbacks(this);
                                    follow.setBackground(drawable);
                                    txtFollow.setText(R.string.profile_following);
                                    SkinManager.getInstance().setTextColor2(txtFollow, getContext().getResources().getColor(R.color.color_999999));
                                }
                            };
                            // Stored on the progress bar so that the next bind of this row, or the
                            // next tap, can find the runnable and cancel it.
                            progressFollow.setTag(R.id.progressFollow, showFollowing);
                            progressFollow.postDelayed(showFollowing, 200);
                        }
                        // Posted for both outcomes. The simple class name goes in as the second
                        // argument, so listeners can tell which adapter made the change.
                        LiveEventBus.get("operation_profile_follow_or_not").post(
                                new OperationResult(result, PeopleItemCardAdapter.this.getClass().getSimpleName()));
                    }
                }
            }
        });

        holder.getViewOrNull(R.id.follows_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SourceEvtData sourceEvtData = new SourceEvtData();
                // Example: reqType "followers" gives the visit source "Followers", and "following"
                // gives "Following". Any other value, including null or a capitalised form, leaves
                // the visit source unset.
                if (TextUtils.equals("Followers".toLowerCase(), reqType)) {
                    sourceEvtData.setVisitSource("Followers");
                } else if (TextUtils.equals("Following".toLowerCase(), reqType)) {
                    sourceEvtData.setVisitSource("Following");
                }
                ArtistsDetailActivity.launchWithOwner(context, people.getAfid() + "", sourceEvtData);

            }
        });
    }

}
