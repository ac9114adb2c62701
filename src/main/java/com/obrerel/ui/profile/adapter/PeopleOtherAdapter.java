/*
 * Binds People records into user_item rows. Each row shows the avatar, VIP badge, a name rendered
 * from HTML with a gender icon, the follower count, and a follow button styled from the logged-in
 * user's FollowingCache. A follow tap toggles the cache, shows a waiting state for 200 ms before
 * the following look, and posts the result on the "operation_profile_follow_or_not" LiveEventBus
 * channel with this class's simple name. observeFollowLiveEvent listens on the same channel and
 * redraws every row when an event carries a different name, so follow changes made through other
 * adapters appear here. Row taps open the artist page with the source data set through
 * setSourceEvtData. A token stored per tap in the progress bar's tag lets an outdated delayed
 * update detect that it is stale and do nothing.
 */
package com.obrerel.ui.profile.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import promo.config.VipIconUtils;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.VipUserHeaderView;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.kit.custom.RippleView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.People;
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

public class PeopleOtherAdapter extends BaseCommonAdapter<People> implements LoadMoreModule {

    /**
     * Cast from the constructor's Context, so callers must pass a FragmentActivity or construction
     * throws ClassCastException.
     */
    FragmentActivity mContext;
    /**
     * Null until setSourceEvtData is called. Row taps read this field when the tap happens, so
     * rows bound earlier still pass the latest value.
     */
    private SourceEvtData sourceEvtData;

    public PeopleOtherAdapter(Context context, List<People> data) {
        super(R.layout.user_item, data);
        mContext = (FragmentActivity) context;
    }

    /**
     * Returns false when there is no current uid or no cache. Otherwise the cache is asked about
     * the afid turned into a string by concatenation.
     */
    private boolean isFollow(People bean) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
            FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
            if (followingCache != null) {
                return followingCache.isFollowing(bean.getAfid() + "");
            }
        }
        return false;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * Has to be called for rows to refresh after follow changes made elsewhere, and the
     * observation is tied to the owner's lifecycle. Results whose message is null, or equals this
     * adapter's simple class name, are skipped. Any other result triggers notifyDataSetChanged,
     * which rebinds every row and reads the follow state from the cache again through isFollow.
     */
    public void observeFollowLiveEvent(LifecycleOwner owner) {
        LiveEventBus
                .get("operation_profile_follow_or_not", OperationResult.class)
                .observe(
                        owner,
                        new Observer<OperationResult>() {
                            @Override
                            public void onChanged(OperationResult operationResult) {
                                if (operationResult.message != null
                                        && !operationResult
                                        .message
                                        .equals(PeopleOtherAdapter.this.getClass().getSimpleName())) {
                                    notifyDataSetChanged();
                                }
                            }
                        });
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    @Override
    public void convert(BaseViewHolderEx holder, People bean) {
        VipUserHeaderView vipUserHeader = (VipUserHeaderView)  holder.getViewOrNull(R.id.vip_header_view);
        ImageView ivVipLabel = (ImageView) holder.getViewOrNull(R.id.iv_vip_label);
        TextView tvFollowCount= (TextView) holder.getViewOrNull(R.id.follower_count);
        TextView tvFollowCountLabel= (TextView) holder.getViewOrNull(R.id.line2_follower);

        String url = ItemCache.getInstance().buildImageUrl(bean.getAvatar());
    // A new listener is set on each bind, so the tap opens the person bound most recently to this
    // recycled view.
    holder.itemView()
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ArtistsDetailActivity.launchWithOwner(
                    mContext, bean.getAfid() + "", sourceEvtData);
              }
            });
        vipUserHeader.loadHeaderImage(url, R.drawable.icon_user_default);
        vipUserHeader.setVipViews(bean.getIsVip(), bean.getSubType(), bean.getVipType());

        // When no badge applies, the listener is cleared so a recycled badge does not keep the
        // previous row's subscribe click.
        if (VipIconUtils.applyVipBadge(ivVipLabel, bean.getIsVip(), bean.getSubType())) {
            ivVipLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscriptionManager2.openSubscribeScene(mContext, 0);
                }
            });
        } else {
            ivVipLabel.setOnClickListener(null);
        }

        RippleView follow = (RippleView) holder.getViewOrNull(R.id.follow);
        TextView txtFollow = (TextView) holder.getViewOrNull(R.id.txtFollow);
        if (tvFollowCount != null) {
            tvFollowCount.setText(FormatUtils.formatCount(bean.getFollowerCount()));
        }
        if (tvFollowCountLabel != null) {
            // Example: a count of 1 gives the singular label, while 0 or 2 give the plural one.
            if (bean.getFollowerCount()==1) {
                tvFollowCountLabel.setText(R.string.follower);
            }else {
                tvFollowCountLabel.setText(R.string.followers);
            }
        }
        TextView name = (TextView) holder.getViewOrNull(R.id.owner_name);
        // The name is parsed as HTML, so any markup in it is rendered and entities are decoded
        // instead of being shown as typed.
        name.setText(Html.fromHtml(bean.getUserName()));
        // The comparison starts from the constant, so a null sex does not throw; null or any value
        // other than "F" gets the male icon.
        name.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, "F".equals(bean.getSex()) ? R.drawable.icn_women : R.drawable.icon_male, 0);
        // Each bind loads a fresh drawable. Followed rows tint recommend_people_btn with imgColor3
        // using SRC_ATOP; unfollowed rows fill recommend_people_btn_n with imgColor2.
        if (isFollow(bean)) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.recommend_people_btn);
            drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
            follow.setBackground(drawable);
            txtFollow.setText(R.string.profile_following);
            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.textColor4);
        } else {
            GradientDrawable drawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
            drawable.setStroke(0, SkinAttribute.imgColor2);
            drawable.setColor(SkinAttribute.imgColor2);
            follow.setBackground(drawable);
            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            txtFollow.setText(R.string.profile_follow_lite);
            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
        }
        // On the logged-in user's own row the button is made INVISIBLE, so it keeps its space in
        // the layout. Each step of the chain is null-checked before the uid is compared.
        if (UserManager.getInstance().getUserCopy() != null
                && UserManager.getInstance().getUserCopy().getUid() != null
                && String.valueOf(bean.getAfid())
                .equals(UserManager.getInstance().getUserCopy().getUid())) {
            follow.setVisibility(View.INVISIBLE);
        } else {
            follow.setVisibility(View.VISIBLE);
        }

        ProgressBar progressFollow = (ProgressBar) holder.getViewOrNull(R.id.progressFollow);
        // Clearing the token on every bind means a runnable still pending for this recycled view
        // from an earlier row finds a mismatched tag and returns without touching the row.
        progressFollow.setTag(R.id.progressFollow, null);
        progressFollow.setVisibility(View.GONE);
        follow.setOnClickListener(
                new View.OnClickListener() {
                    @TargetApi(16)
                    @Override
                    public void onClick(View v) {
                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginDialogHelper.showLoginDialogForSource(
                                    mContext, 3);
                        } else {
                            String loggedId = UserManager.getInstance().getLoggedInUid();
                            FollowingCache followingCache =
                                    UserManager.getInstance().getFollowingCache();
                            if (!TextUtils.isEmpty(loggedId) && followingCache != null) {
                                // The cache is toggled and then read back, so result is the new
                                // state: true means now followed, false means now unfollowed.
                                followingCache.toggleFollowing(bean.getAfid() + "");
                                boolean result =
                                        followingCache.isFollowing(bean.getAfid() + "");
                                GradientDrawable drawable_recommend_people_btn_n
                                        = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
                                if (!result) {
                                    // Clearing the token here makes any follow runnable still
                                    // pending from an earlier tap a no-op, so the unfollowed look
                                    // is not overwritten.
                                    progressFollow.setTag(R.id.progressFollow, null);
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
                                    // A new object is created for each tap and compared by
                                    // reference, so only the runnable from the latest follow tap
                                    // can match the tag.
                                    final Object pendingToken = new Object();
                                    progressFollow.setTag(R.id.progressFollow, pendingToken);
                                    progressFollow.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A later bind, unfollow or follow tap has replaced
                                            // the tag, so this run is stale and leaves the row as
                                            // it is.
                                            if (progressFollow.getTag(R.id.progressFollow) != pendingToken) {
                                                return;
                                            }
                                            Drawable drawable = mContext.getResources().getDrawable(R.drawable.recommend_people_btn);
                                            progressFollow.setVisibility(View.GONE);
                                            progressFollow.removeCallbacks(this);
                                            drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                                            follow.setBackground(drawable);
                                            txtFollow.setText(R.string.profile_following);
                                            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.textColor4);
                                        }
                                    }, 200);
                                }
                                // Posted for both outcomes with this class's simple name as the
                                // second argument; observeFollowLiveEvent compares the message
                                // against that name and ignores matching results.
                                LiveEventBus
                                        .get("operation_profile_follow_or_not")
                                        .post(
                                                new OperationResult(
                                                        result,
                                                        PeopleOtherAdapter.this
                                                                .getClass()
                                                                .getSimpleName()));
                            }
                        }
                    }
                });
    }
}
