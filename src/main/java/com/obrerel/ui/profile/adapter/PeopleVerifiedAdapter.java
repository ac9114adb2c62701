/*
 * Binds a list of People into rows, with the library's load-more support. Each row shows an
 * avatar, a sex icon after the name, verification text, an account-type icon and a follow button
 * styled from the shared FollowingCache. Tapping the row opens the artist detail page. Tapping the
 * button flips that person's entry in the cache, restyles the button and posts an OperationResult
 * on the operation_profile_follow_or_not bus channel. Through observeFollowLiveEvent, posts from
 * other senders on that channel rebind every row, while this adapter's own posts are skipped by
 * comparing the sender's simple class name.
 */
package com.obrerel.ui.profile.adapter;

import android.annotation.TargetApi;
import android.content.Context;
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

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import promo.config.VipIconUtils;

import com.obrerel.biz.evl.model.SourceEvtData;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.util.List;

import playback.stats.OperationResult;

import app.image.ImageLoader;

import skin.SkinManager;

public class PeopleVerifiedAdapter extends BaseCommonAdapter<People> implements LoadMoreModule {

    FragmentActivity mContext;
    Context context;
    LayoutInflater mInflater;
    int mLayoutId;
    private SourceEvtData sourceEvtData;

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. Both context
     * and mContext then point at the same object, and the click handlers use mContext to start
     * screens and dialogs.
     */
    public PeopleVerifiedAdapter(Context context, int layoutResId, List<People> data) {
        super(layoutResId, data);
        this.context = context;
        mContext = (FragmentActivity) context;
        mInflater = LayoutInflater.from(mContext);
        this.mLayoutId = layoutResId;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * The value is read inside the row click listener at click time, so setting it later still
     * applies to rows that are already bound.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    @Override
    public void convert(BaseViewHolderEx viewHolder, People item) {
        ImageView bg = viewHolder.getViewOrNull(R.id.circle_img);
        ImageView verify = viewHolder.getViewOrNull(R.id.verify_img);
        TextView genuin_iden = viewHolder.getViewOrNull(R.id.verify_desc);
        // The stored avatar value is turned into a full URL by ItemCache. Below, it is loaded with
        // the default user icon as the fallback image.
        String artistPicturePath = ItemCache.getInstance().buildImageUrl(item.getAvatar());
        View recommendLayout = viewHolder.getViewOrNull(R.id.recomment_layout);
        recommendLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The numeric afid is turned into a String by concatenating it onto an
                        // empty string, and sourceEvtData is passed along unchanged.
                        ArtistsDetailActivity.launchWithOwner(mContext, "" + item.getAfid(), sourceEvtData);
                    }
                });
        VipIconUtils.applyAccountTypeIcon(verify, item.getVipType());

        RippleView follow = viewHolder.getViewOrNull(R.id.follow);
        TextView txtFollow = viewHolder.getViewOrNull(R.id.txtFollow);
        Drawable drawable;
        // The match is exact and case-sensitive: only "F" gives the women icon, so "f", null or
        // any other value shows the male icon.
        if (item.getSex() != null && item.getSex().equals("F")) {
            drawable = context.getResources().getDrawable(R.drawable.icn_women);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.icon_male);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // A null or empty verified text becomes "", which clears text left over from a recycled
        // row.
        genuin_iden.setText(TextUtils.isEmpty(item.getVerifiedInfo()) ? "" : item.getVerifiedInfo());
        ImageLoader.loadImageWithColor(bg, artistPicturePath, R.drawable.icon_user_default);
        TextView userName = viewHolder.getViewOrNull(R.id.owner_name);
        // The user name is parsed as HTML, so any markup it contains is rendered as styled text
        // rather than shown literally.
        userName.setText(Html.fromHtml(item.getUserName()));
        userName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        // Followed rows get the recommend_people_btn background tinted with imgColor3 and text in
        // textColor4. Unfollowed rows get a solid imgColor2 fill with a zero-width stroke, text in
        // bgColor5 and no compound drawables.
        if (isFollow(item)) {
            Drawable drawableBg = mContext.getResources().getDrawable(R.drawable.recommend_people_btn);
            drawableBg.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
            follow.setBackground(drawableBg);
            txtFollow.setText(R.string.profile_following);
            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.textColor4);
        } else {
            GradientDrawable drawableBgUnFollowed =
                    (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            txtFollow.setText(R.string.profile_follow_lite);
            drawableBgUnFollowed.setStroke(0, SkinAttribute.imgColor2);
            drawableBgUnFollowed.setColor(SkinAttribute.imgColor2);
            follow.setBackground(drawableBgUnFollowed);
            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
        }
        // The button is hidden only when both tests hold: the afid as a String matches the uid of
        // the copied current user, and the button's tag equals the afid. INVISIBLE keeps the
        // button's space in the layout. The else branch makes recycled rows visible again.
        if (String.valueOf(item.getAfid()).equals(UserManager.getInstance().getUserCopy().getUid())
                && follow.getTag().equals(item.getAfid())) {
            follow.setVisibility(View.INVISIBLE);
        } else {
            follow.setVisibility(View.VISIBLE);
        }
        final ProgressBar progressBar = viewHolder.getViewOrNull(R.id.progressFollow);

        follow.setOnClickListener(
                new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        // Without a login, a login dialog is shown with source value 3, and the
                        // cache is left untouched.
                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginDialogHelper.showLoginDialogForSource(
                                    mContext, 3);
                            return;
                        }

                        String loggedInUid = UserManager.getInstance().getLoggedInUid();
                        FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
                        // With no logged-in uid or no cache the tap does nothing at all, and no
                        // event is posted.
                        if (TextUtils.isEmpty(loggedInUid) || followingCache == null) {
                            return;
                        }
                        // The state is flipped first and then read back, so the branch below
                        // follows the cache's actual result instead of assuming the flip
                        // succeeded.
                        followingCache.toggleFollowing("" + item.getAfid());
                        boolean isFollowing = followingCache.isFollowing("" + item.getAfid());
                        final GradientDrawable drawableBgUnFollowed =
                                (GradientDrawable) mContext.getResources().getDrawable(R.drawable.recommend_people_btn_n);
                        // Unfollowing restyles the button straight away and hides any spinner left
                        // running by an earlier tap.
                        if (!isFollowing) {
                            progressBar.setVisibility(View.GONE);
                            txtFollow.setText(R.string.profile_follow_lite);
                            drawableBgUnFollowed.setStroke(0, SkinAttribute.imgColor2);
                            drawableBgUnFollowed.setColor(SkinAttribute.imgColor2);
                            follow.setBackground(drawableBgUnFollowed);
                            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
                            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                    null, null, null, null);
                        } else {
                            txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                    null, null, null, null);
                            // Following first shows the waiting text and the spinner on the
                            // unfollowed background. The followed style is applied only after the
                            // delay below.
                            progressBar.setVisibility(View.VISIBLE);

                            txtFollow.setText(R.string.profile_follow_wait_lite);
                            drawableBgUnFollowed.setStroke(0, SkinAttribute.imgColor2);
                            drawableBgUnFollowed.setColor(SkinAttribute.imgColor2);
                            follow.setBackground(drawableBgUnFollowed);
                            SkinManager.getInstance().setTextColor2(txtFollow, -1);

                            progressBar.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The cache is checked again when the delay ends. For
                                            // example, a follow tap followed by an unfollow tap
                                            // within 200 ms leaves the entry unfollowed, so this
                                            // run returns and keeps the unfollowed style that the
                                            // second tap set.
                                            if (!followingCache.isFollowing("" + item.getAfid())) {
                                                return;
                                            }
                                            Drawable drawableBg = mContext.getResources().getDrawable(R.drawable.recommend_people_btn);
                                            progressBar.setVisibility(View.GONE);
                                            progressBar.removeCallbacks(this);
                                            drawableBg.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                                            follow.setBackground(drawableBg);
                                            txtFollow.setText(R.string.profile_following);
                                            SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.textColor4);
                                        }
                                    },
                                    200);
                        }
                        // The event is posted for both follow and unfollow. Its message is this
                        // adapter's simple class name, which lets observeFollowLiveEvent recognise
                        // and ignore its own posts.
                        LiveEventBus.get("operation_profile_follow_or_not")
                                .post(new OperationResult(isFollowing, PeopleVerifiedAdapter.this.getClass().getSimpleName()));
                    }
                });
    }

    /**
     * The subscription is tied to lifecycleOwner, so it stops with that owner. Rows refresh only
     * if the caller has invoked this method.
     */
    public void observeFollowLiveEvent(LifecycleOwner lifecycleOwner) {
        LiveEventBus.get("operation_profile_follow_or_not", OperationResult.class)
                .observe(lifecycleOwner, new Observer<OperationResult>() {
                    @Override
                    public void onChanged(OperationResult operationResult) {
                        String from = operationResult.message;
                        // A null message, or one equal to this class's simple name, is ignored.
                        // Any other sender causes a full notifyDataSetChanged, so every bound row
                        // rereads the cache.
                        if (from != null && !from.equals(PeopleVerifiedAdapter.this.getClass().getSimpleName())) {
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Returns false when there is no current uid or no following cache. Otherwise the answer comes
     * from the cache, keyed by the afid as a String.
     */
    private boolean isFollow(People artist) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
            FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
            if (followingCache != null) {
                return followingCache.isFollowing("" + artist.getAfid());
            }
        }
        return false;
    }
}
