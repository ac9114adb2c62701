/*
 * Binds search-result rows for user profiles, and turns each row's follow button into a toggle
 * backed by the shared FollowingCache. Tapping a row opens the profile screen, with source data
 * chosen by the inherited modelName. A follow tap flips the cache, restyles the button, and posts
 * an OperationResult on the "operation_profile_follow_or_not" bus, tagged with this class's simple
 * name. observeFollowLiveEvent listens on that bus and redraws the list for results carrying any
 * other non-null tag, so state changed elsewhere shows up here. The list only refreshes that way
 * if a caller has registered it with a lifecycle owner.
 */
package com.obrerel.ui.search.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import promo.config.VipIconUtils;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.RippleView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.People;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import playback.stats.OperationResult;
import skin.SkinManager;

import java.util.List;

public class SearchUserAdapter extends TrackPointAdapter<People> implements LoadMoreModule {

    int mLayoutId;
    FragmentActivity mContext;
    LayoutInflater mInflater;

    public SearchUserAdapter(Context context, @LayoutRes int layoutResId, @Nullable List<People> data) {
        super(layoutResId, data);
        // The context must be a FragmentActivity or this cast throws ClassCastException; mContext
        // is later handed to ArtistsDetailActivity.launchWithOwner and LoginDialogHelper.
        mContext = (FragmentActivity) context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Returns false with no current uid or no following cache, so logged-out users always see the
     * plain "follow" style; the afid is compared as a string built by concatenation.
     */
    private boolean isFollow(People people) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
            FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
            if (followingCache != null) {
                return followingCache.isFollowing(people.getAfid() + "");
            }
        }
        return false;
    }

    /**
     * Maps the inherited modelName to a source label, used both as source and visit source, with
     * the inherited extendArgs attached; for example "RECENTSEARCHUSERS" gives "Search_R_Users".
     * Any other modelName returns null, and that null goes straight to launchWithOwner.
     */
    private SourceEvtData getPlayEvtData() {
        SourceEvtData sourceEVtData = null;
        if ("TOPSEARCHUSERS".equals(modelName)) {
            sourceEVtData = new SourceEvtData("Search_T_Users", "Search_T_Users",extendArgs);
        } else if ("RECENTSEARCHUSERS".equals(modelName)) {
            sourceEVtData = new SourceEvtData("Search_R_Users", "Search_R_Users",extendArgs);
        } else if ("RECOMMENDEDSEARCHUSERS".equals(modelName)) {
            sourceEVtData = new SourceEvtData("Search_I_Users", "Search_I_Users",extendArgs);
        } else if ("ENTERSEARCHUSERS".equals(modelName)) {
            sourceEVtData = new SourceEvtData("Search_E_Users", "Search_E_Users",extendArgs);

        }
        return sourceEVtData;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }

    /**
     * Results with a null message are ignored, as are those tagged with SearchUserAdapter's simple
     * name, which includes this adapter's own posts, so a local tap doesn't trigger a full redraw.
     */
    public void observeFollowLiveEvent(LifecycleOwner lifecycleOwner){
        LiveEventBus.get("operation_profile_follow_or_not", OperationResult.class).observe(lifecycleOwner, new Observer<OperationResult>() {
            @Override
            public void onChanged(OperationResult operationResult) {
                String message = operationResult.message;
                if(message!=null&&!message.equals(SearchUserAdapter.this.getClass().getSimpleName())) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds a user-click event whose page name is modelName plus "_CLICK" (e.g.
     * "TOPSEARCHUSERS_CLICK"), carrying the afid, display name and extendArgs as keyword, and
     * binds it to the view keyed by afid.
     */
    public void setTrackData(View view, People item) {
        EvtData evtData = new EvtData();
        evtData.setAfid(item.getAfid() + "");
        evtData.setUserName(item.getName());
        evtData.setKeyword(extendArgs);
        String pageName = new StringBuffer(modelName).append("_").append("CLICK").toString();
        EvlEvent evlEvent = EvlEventFactory.buildUserClickEvent(pageName, evtData);
        EvlTracker.getInstance().bindClickEventWithKey(view, item.getAfid() + "", evlEvent);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx holder, People item) {
        // Lets the base adapter record that this row was shown at its layout position before the
        // views are filled.
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), item);

        ImageView imgCircleImg = holder.getViewOrNull(R.id.circle_img);
        ImageView verifyImg = holder.getViewOrNull(R.id.verify_img);

        TextView tvFollowCount = holder.getViewOrNull(R.id.follower_count);
        TextView line2Follower = holder.getViewOrNull(R.id.line2_follower);
        TextView tvName = holder.getViewOrNull(R.id.txtName);
        // The click event is bound to the same layout that the next line gives the open-profile
        // listener.
        setTrackData(holder.getViewOrNull(R.id.recomment_layout), item);
        holder.getViewOrNull(R.id.recomment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistsDetailActivity.launchWithOwner(mContext, item.getAfid() + "", getPlayEvtData());
            }
        });
        VipIconUtils.applyAccountTypeIcon(verifyImg, item.getVipType());

        RippleView follow = holder.getViewOrNull(R.id.follow);
        // The tag records which user this (possibly recycled) button currently belongs to; the
        // delayed follow callback compares against it.
        follow.setTag(item.getAfid());
        TextView txtFollow = holder.getViewOrNull(R.id.txtFollow);
        TextView ownerName = holder.getViewOrNull(R.id.owner_name);
        // Names may carry HTML markup and are parsed with Html.fromHtml; an empty or null name
        // clears the text so a recycled row shows no stale value.
        if (!TextUtils.isEmpty(item.getUserName())) {
            ownerName.setText(Html.fromHtml(item.getUserName()));
        } else {
            ownerName.setText("");
        }

        if (!TextUtils.isEmpty(item.getName())) {
            tvName.setText(Html.fromHtml(item.getName()));
        } else {
            tvName.setText("");
        }


        Drawable drawable;
        // Only the exact value "F" selects the women icon; null or any other value falls back to
        // the male icon.
        if (item.getSex() != null && item.getSex().equals("F")) {
            drawable = mContext.getResources().getDrawable(R.drawable.icn_women);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.icon_male);
        }

        // Bounds are set explicitly to the drawable's intrinsic size before it is attached as the
        // end compound drawable.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ownerName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        // Follower views are null-checked because the layout may not contain them; ownerName,
        // tvName and txtFollow are used without such checks.
        if (tvFollowCount != null) {
            tvFollowCount.setText(FormatUtils.formatCount(item.getFollowerCount()));
        }

        if (line2Follower != null) {
            // Singular label only for a count of exactly 1; 0 and anything above 1 use the plural.
            if (item.getFollowerCount() == 1) {
                line2Follower.setText(R.string.follower);
            } else {
                line2Follower.setText(R.string.followers);
            }
        }
        // Loads the avatar at the "_120_120." size variant, with the default user icon as
        // placeholder.
        ImageLoader.loadImageWithColor(imgCircleImg, ItemCache.getInstance().buildImageUrl(item.getAvatar("_120_120.")), R.drawable.icon_user_default);

        // Followed users get the "following" background tinted with imgColor3; others get the
        // solid imgColor2 button, and their compound drawables are cleared.
        if (isFollow(item)) {
            Drawable target = mContext.getResources().getDrawable(R.drawable.recommend_people_btn);
            target.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
            txtFollow.setText(R.string.profile_following);
            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.textColor4);
            follow.setBackground(target);
        } else {
            GradientDrawable drawable1 = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            txtFollow.setText(R.string.profile_follow_lite);
            drawable1.setStroke(0, SkinAttribute.imgColor2);
            drawable1.setColor(SkinAttribute.imgColor2);
            follow.setBackground(drawable1);
            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
        }


        // The follow button is hidden on the signed-in user's own row; INVISIBLE keeps its space
        // so the row layout doesn't shift.
        if (String.valueOf(item.getAfid()).equals(UserManager.getInstance().getUserCopy().getUid()) && follow.getTag().equals(item.getAfid())) {
            follow.setVisibility(View.INVISIBLE);
        } else {
            follow.setVisibility(View.VISIBLE);
        }

        ProgressBar progressBar = holder.getViewOrNull(R.id.progressFollow);
        follow.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {

                if (!UserManager.getInstance().isLoggedIn()) {
                    // Logged-out users are shown the login dialog and the follow state is left
                    // untouched.
                    LoginDialogHelper.showLoginDialogForSource(mContext, 3);
                    return;
                }
                String uid = UserManager.getInstance().getLoggedInUid();
                FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
                // Without a logged-in uid or a following cache the tap does nothing.
                if (TextUtils.isEmpty(uid) || followingCache == null)
                    return;

                String afid = item.getAfid() + "";
                // The cache is toggled first, then read back, so `following` is the new state
                // after the tap.
                followingCache.toggleFollowing(afid);

                boolean following = followingCache.isFollowing(item.getAfid() + "");
                GradientDrawable drawable1 = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
                // Unfollow is shown at once: the progress bar is hidden and the button returns to
                // the plain "follow" style.
                if (!following) {
                    progressBar.setVisibility(View.GONE);
                    txtFollow.setText(R.string.profile_follow_lite);
                    drawable1.setStroke(0, SkinAttribute.imgColor2);
                    drawable1.setColor(SkinAttribute.imgColor2);
                    follow.setBackground(drawable1);
                    SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
                    txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {
                    // Follow first shows a waiting label, a spinner and white text, then switches
                    // to the "following" style after 200 ms.
                    txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    progressBar.setVisibility(View.VISIBLE);
                    txtFollow.setText(R.string.profile_follow_wait_lite);
                    drawable1.setStroke(0, SkinAttribute.imgColor2);
                    drawable1.setColor(SkinAttribute.imgColor2);
                    follow.setBackground(drawable1);
                    SkinManager.getInstance().setTextColor2(txtFollow, Color.WHITE);


                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Drawable target = mContext.getResources().getDrawable(R.drawable.recommend_people_btn);
                            progressBar.setVisibility(View.GONE);
                            // The runnable removes itself from the progress bar's queue once it
                            // has run.
                            progressBar.removeCallbacks(this);
                            // If the row has since been rebound to another user (tag changed) or
                            // the user was unfollowed in the meantime, the final styling is
                            // skipped; the spinner has already been hidden either way.
                            if (!afid.equals(String.valueOf(follow.getTag())) || !followingCache.isFollowing(afid)) {
                                return;
                            }
                            target.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                            follow.setBackground(target);
                            txtFollow.setText(R.string.profile_following);
                            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.textColor4);
                        }
                    }, 200);
                }

                // Posts the new state with this class's simple name as the message, which is what
                // the observer filters on.
                LiveEventBus.get("operation_profile_follow_or_not").post(new OperationResult(following, SearchUserAdapter.this.getClass().getSimpleName()));
            }
        });
    }
}
