/*
 * Shows another user's profile header: avatar, VIP badge, honours, name, ID, verification text,
 * follower and following counts, and a follow control. The constructor inflates and wires the
 * views, then bind fills them from a User and a PeopleInfoBean and reads the follow state from the
 * FollowingCache. A follow click toggles the cache and posts an OperationResult on the
 * "operation_profile_follow_or_not" bus key. The observer set up by observeFollowEvents then reads
 * the cache again and redraws through setFollowState, whose followed branch swaps the button for
 * the followed icon through the delayed followDelayTask. Avatar load results go to the
 * OperationCallback with fixed colors.
 */
package com.obrerel.kit.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.image.ImageLoader;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.biz.sub.VipUserHeaderView;
import com.obrerel.kit.custom.RippleView;
import com.obrerel.kit.widget.UserHonourView;
import com.obrerel.model.User;
import com.obrerel.model.net.PeopleInfoBean;
import playback.stats.OperationResult;
import promo.config.VipIconUtils;
import skin.SkinManager;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.follow.FollowMoreActivity;
import com.obrerel.ui.home.VerifyInfoActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.AppUtils2;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

public class CustomOtherProfileView extends RelativeLayout implements View.OnClickListener {

    private VipUserHeaderView vipHeaderView;
    ImageView vipLabelView;
    private ImageView followedIcon;
    private TextView followersCountView;
    private TextView followingCountView;
    private TextView followingLabelView;
    private TextView userNameView;
    private TextView userIdView;
    private TextView verifyTextView;
    private LinearLayout followCommentLayout;
    private LinearLayout followLayout;
    UserHonourView honourView;
    /**
     * Set by bind. The avatar preview opened from vip_header_view reads it, so bind must run
     * before that click.
     */
    private User user;
    private ProgressBar followProgress;
    private RippleView followButton;
    private TextView followText;
    /**
     * Last follow state read from the cache by bind or onClick. setFollowState works from its own
     * parameter and does not update this field.
     */
    private boolean followed;
    /**
     * Uid of the profile shown, set by bind. Follow toggling, the follower and following screens
     * and the self check all use it.
     */
    private String currentUid;

    /**
     * Written only inside loadAvatar's callbacks, just before being passed to onColorsReady. Both
     * callbacks set the same three fixed colors.
     */
    private int lightColor, greyColor, darkColor;
    /**
     * Progress bar of the most recently opened avatar preview dialog. The loadImage callbacks hide
     * whichever dialog's bar was stored last.
     */
    private View loadingProgress;
    /**
     * Set from the constructor argument. onClick casts it to Activity for the login dialog, so it
     * must be an Activity at that point.
     */
    private Context context;

    /**
     * Implemented by the host to style the surrounding page. onColorsReady receives the three
     * colors, the loaded or default avatar bitmap and the picture color parsed in bind; loadAvatar
     * passes true for both booleans.
     */
    public interface OperationCallback {
        void onColorsReady(int lightColor, int greyColor, int darkColor,
                boolean isLargeArtwork, Bitmap artworkBitmap, int avatarBg, boolean isNeedShowBgHeaderView);

        /**
         * Called right after the avatar preview dialog is shown.
         */
        void onAvatarPreviewShown();
    }

    private OperationCallback operationCallback;

    public void setOnOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    /**
     * Stores the context and inflates custom_profile_header_view into this layout. Clicks from the
     * avatar, the VIP label, the VIP type view, the follower and following areas, the follow
     * button and the followed icon all go to onClick.
     */
    private void initView(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.custom_profile_header_view, this);
        honourView = view.findViewById(R.id.honourView);
        vipHeaderView = view.findViewById(R.id.vip_header_view);
        vipLabelView = view.findViewById(R.id.iv_vip_label);
        vipLabelView.setOnClickListener(this);
        followedIcon = view.findViewById(R.id.has_follow);
        vipHeaderView.setOnClickListener(this);
        vipHeaderView.setVipTypeOnClickListener(this);
        followersCountView = (TextView) view.findViewById(R.id.followers_count_tx);
        followingCountView = (TextView) view.findViewById(R.id.following_count_tx);
        followingLabelView = view.findViewById(R.id.material_drawer_account_header_following);
        userNameView = view.findViewById(R.id.user_name);
        userIdView = view.findViewById(R.id.user_id);
        verifyTextView = view.findViewById(R.id.verify_tx);
        LinearLayout followersLayout = (LinearLayout)  view.findViewById(R.id.followers_layout);
        followersLayout.setOnClickListener(this);
        LinearLayout followingLayout = (LinearLayout) view.findViewById(R.id.following_layout);
        followingLayout.setOnClickListener(this);
        followProgress = (ProgressBar) view.findViewById(R.id.progressFollow);
        followText = (TextView) view.findViewById(R.id.txtFollow);
        followButton = view.findViewById(R.id.follow);
        followButton.setOnClickListener(this);
        // Stays hidden until bind decides the follow state.
        followButton.setVisibility(GONE);
        followedIcon.setOnClickListener(this);
        // The follow button's background must be a GradientDrawable or this cast throws. It is
        // tinted with the skin color here, and setFollowState tints it again after replacing it.
        GradientDrawable drawable = (GradientDrawable) followButton.getBackground();
        drawable.setColor(SkinAttribute.imgColor2);
        followCommentLayout = view.findViewById(R.id.ll_follow_comment);
        followLayout = view.findViewById(R.id.ll_follow);
    }

    /**
     * Hides the follow button when the shown profile is the logged-in user's own.
     */
    private void hideFollowButtonForSelf(){
        // Calls equals on currentUid, so bind must have set a non-null uid. Only the button is
        // hidden; the followed icon keeps whatever setFollowState gave it.
        if(currentUid.equals(UserManager.getInstance().getUserCopy().getUid()) ){
         followButton.setVisibility(GONE);
        }
    }

    /**
     * Last step of showing a followed state, posted by setFollowState after its delay. It hides
     * the button and the progress bar, applies the icon style and shows the followed icon.
     */
    private Runnable followDelayTask = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy, so several posts from repeated setFollowState calls
            // result in one run.
            removeCallbacks(followDelayTask);
            followButton.setVisibility(GONE);
            followProgress.setVisibility(GONE);
            followText.setText(R.string.profile_follow_wait_lite);
            applyFollowIconStyle();
            followedIcon.setVisibility(VISIBLE);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending followDelayTask so it does not change the views after the header
        // leaves the window. Any exception from the removal is ignored.
        if (null != followDelayTask) {
            try {
                removeCallbacks(followDelayTask);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The follow button and the followed icon share one path, so tapping either one
            // toggles the state.
            case R.id.follow:
            case R.id.has_follow:
                String uid = UserManager.getInstance().getLoggedInUid();
                // A logged-out user gets the login dialog instead. context must be an Activity for
                // this cast.
                if (!UserManager.getInstance().isLoggedIn()){
                    LoginDialogHelper.showLoginDialogForSource((Activity) context, 3);
                    return;
                }
                FollowingCache cache = UserManager.getInstance().getFollowingCache();
                // With no uid or no cache, nothing changes.
                if (TextUtils.isEmpty(uid)||cache == null){
                    return;
                }
                // After toggling, the state is read back from the cache instead of being negated
                // locally. No follow views are redrawn here; the redraw happens when the event
                // below reaches the observer registered by observeFollowEvents.
                cache.toggleFollowing(currentUid);
                followed = cache.isFollowing(currentUid);
                LiveEventBus.get("operation_profile_follow_or_not")
                        .post(new OperationResult(followed, getClass().getSimpleName()));
                // Separate bus key, posted with a fixed string payload.
                LiveEventBus.get("refresh_followers_or_following").post("refresh_followers_or_following");
                break;
            case R.id.followers_layout:
                // Both list screens open for the shown profile's uid, not for the logged-in user's
                // uid.
                FollowMoreActivity.start(context, "followers",currentUid);
                break;
            case R.id.following_layout:
                FollowMoreActivity.start(context, "following",currentUid);
                break;
            case R.id.iv_vip_label:
                SubscriptionManager2.openSubscribeScene(context, 0);
                break;
            case R.id.iv_vip_type:
                Intent intent = new Intent(context, VerifyInfoActivity.class);
                context.startActivity(intent);
                break;
            case R.id.vip_header_view:
                // Opens a dialog that previews the avatar. Tapping the image dismisses it, and
                // touches outside cancel it.
                final Dialog dialog = new Dialog(context, R.style.dialog_no_float);
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.img_layout, null);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);
                ImageView imageView = (ImageView) dialog.findViewById(R.id.big_img);
                // Kept in a field so loadImage's callbacks can hide it once the image loads or
                // fails.
                loadingProgress = dialog.findViewById(R.id.loadding_progressbar);
                loadingProgress.setVisibility(VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Needs user from bind. Uses the big avatar URL and falls back to the normal
                // avatar URL when the built big URL is empty.
                String urlBig = ItemCache.getInstance().buildImageUrl(user.getBigAvatar());
                loadImage(imageView, TextUtils.isEmpty(urlBig) ? ItemCache.getInstance().buildImageUrl(user.getAvatar()) : urlBig, R.drawable.icon_user_default);
                dialog.show();
                if (operationCallback != null) {
                    operationCallback.onAvatarPreviewShown();
                }
        }
    }

    /**
     * Loads the avatar into the header and reports default colors with the loaded or fallback bitmap.
     * @param avatarUrl
     * @param genderType
     * @param picColor
     */
    private void loadAvatar(String avatarUrl, int genderType, int picColor) {
        // Both Glide outcomes report the same fixed colors. On failure the callback gets a bitmap
        // decoded from the default icon, and on success it gets the loaded bitmap. Each listener
        // method returns false so Glide still updates the header image itself, and each skips
        // reporting if the context is already destroyed.
        vipHeaderView.loadHeaderImageWithListener(avatarUrl, R.drawable.icon_user_default, new RequestListener<Bitmap>() {
            @Override public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (ImageLoader.isContextDestroyed(getContext())) return false;
                Bitmap defBitmap;
                if (genderType == 0) {//male
                    defBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_user_default);
                }else {//female
                    defBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_user_default);
                }
                if (operationCallback != null) {
                    lightColor = Color.parseColor("#ffffff");
                    greyColor = Color.parseColor("#c5c5c5");
                    darkColor = Color.parseColor("#101010");
                    operationCallback.onColorsReady(lightColor, greyColor, darkColor,
                            true, defBitmap, picColor, true);
                }
                return false;
            }
            @Override public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (ImageLoader.isContextDestroyed(getContext())) return false;
                if (operationCallback != null) {
                    lightColor = Color.parseColor("#ffffff");
                    greyColor = Color.parseColor("#c5c5c5");
                    darkColor = Color.parseColor("#101010");
                    operationCallback.onColorsReady(lightColor, greyColor, darkColor,
                            true, resource, picColor, true);
                }
                return false;
            }
        });
    }

    /**
     * Tints the follow_add icon with the skin color bgColor5, places it at the start of the text
     * with 10px padding and colors the text to match. Both the follow state and the wait state use
     * this look.
     */
    private void applyFollowIconStyle() {
        if (null != this.getResources()) {
            Drawable follow_add =
                    this.getResources().getDrawable(R.drawable.follow_add);
            follow_add.setColorFilter((SkinAttribute.bgColor5), PorterDuff.Mode.SRC_ATOP);
            follow_add.setBounds(
                    0,
                    0,
                    follow_add.getIntrinsicWidth(),
                    follow_add.getIntrinsicHeight());
            followText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    follow_add, null, null, null);
            followText.setCompoundDrawablePadding(10);
            SkinManager.getInstance().setTextColor2(followText, (SkinAttribute.bgColor5));
        }
    }

    /**
     * Keeps the image invisible until Glide finishes. Success and failure both reveal it and hide
     * loadingProgress, unless the Activity is finishing or destroyed. Returning false leaves
     * drawing the bitmap or the placeholder to Glide.
     */
    private void loadImage(final ImageView imageView, String url, int defaultSp) {
        imageView.setVisibility(INVISIBLE);
        ImageLoader.loadImageWithListener(imageView, url, defaultSp, new RequestListener<Bitmap>() {
            @Override public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return false;
                    }
                }
                imageView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(GONE);
                return false;
            }
            @Override public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return false;
                    }
                }
                imageView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(GONE);
                return false;
            }
        });
    }

    /**
     * Fills the header for uid. user and currentUid are stored even when either argument is null,
     * but the views are updated only when both are present.
     */
    public void bind(User user, PeopleInfoBean peopleInfoBean, String uid) {
        this.user = user;
        this.currentUid = uid;
        if (user != null && peopleInfoBean != null) {
            String isVip = peopleInfoBean.getIsVip();
            int subType = peopleInfoBean.getSubType();
            String is_blocked = peopleInfoBean.getIsBlocked();

            honourView.setOtherData(user.userHonour);
            // Requests the avatar variant named with the _200_200. suffix.
            String url = ItemCache.getInstance().buildImageUrl(user.getAvatar("_200_200."));
            int pic_color = AppUtils2.parseRgbColor(user.getPicColor());

            int gender;
            // Only the exact value "F" selects the female icon and genderType 1. A null sex or any
            // other value falls through to the male icon with 0.
            if (user.getSex() != null && "F".equals(user.getSex())){
                loadAvatar(url, 1, pic_color);
                gender = R.drawable.icn_women;
            }else {
                loadAvatar(url, 0, pic_color);
                gender = R.drawable.icon_male;
            }
            userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, gender, 0);

            vipHeaderView.setVipViews(isVip,subType,user.getVipType());
            VipIconUtils.applyVipBadge(vipLabelView, isVip, subType);

            // A blocked value of exactly "T" hides both follow areas; any other value shows them.
            if ("T".equals(is_blocked)) {
                followCommentLayout.setVisibility(GONE);
                followLayout.setVisibility(GONE);
            } else {
                followCommentLayout.setVisibility(VISIBLE);
                followLayout.setVisibility(VISIBLE);
            }

            if (TextUtils.isEmpty(user.getVerifiedInfo())) {
                verifyTextView.setVisibility(GONE);
            } else {
                verifyTextView.setVisibility(VISIBLE);
                verifyTextView.setText(context.getResources().getString(R.string.verified) + ": " + user.getVerifiedInfo());
            }
            userNameView.setText(user.getUserName());
            // Counts are cast to int before formatting.
            followersCountView.setText(FormatUtils.formatCount((int) user.getFollowerCount()));
            followingCountView.setText(FormatUtils.formatCount((int) user.getFollowingCount()));
            // Exactly one follower selects the singular label. Zero and all larger counts use the
            // plural.
            if (user.getFollowerCount() == 1)
                followingLabelView.setText(R.string.follower);
            else
                followingLabelView.setText(R.string.followers);
            userIdView.setText("Boom ID: " + user.getUid());

            FollowingCache cache = UserManager.getInstance().getFollowingCache();
            if (cache != null){
                // If the cache is null, followed keeps its previous value, which is false on the
                // first bind.
                followed = cache.isFollowing(uid);
            }
            // Status -1 hides both follow controls and skips the self check.
            if (user.getStatus() == -1){
                followedIcon.setVisibility(GONE);
                followButton.setVisibility(GONE);
            }else {
                // A zero delay still posts followDelayTask, so a followed state shows the wait
                // text until the main loop runs the task. The self check runs afterwards so its
                // hiding of the button overrides what setFollowState set.
                setFollowState(followed, 0);
                hideFollowButtonForSelf();
            }
        }
    }

    /**
     * Registers a follow-event observer tied to the owner's lifecycle. The callback prefers the
     * cache's state for currentUid and falls back to the event's success flag when the cache or
     * the uid is missing. Any post on this key triggers it, including this view's own clicks.
     */
    public void observeFollowEvents(LifecycleOwner owner) {
        LiveEventBus.get("operation_profile_follow_or_not", OperationResult.class)
                .observe(owner, new Observer<OperationResult>() {
                    @Override
                    public void onChanged(OperationResult operationResult) {
                        FollowingCache cache = UserManager.getInstance().getFollowingCache();
                        boolean state = (cache != null && currentUid != null)
                                ? cache.isFollowing(currentUid) : operationResult.success;
                        // The 400 ms delay keeps the wait text on screen before followDelayTask
                        // shows the followed icon.
                        setFollowState(state, 400);
                    }
                });
    }

    /**
     * When followed, it hides the progress bar, shows the wait text and posts followDelayTask
     * after the given delay, leaving the button as it is until then. When not followed, it cancels
     * any pending task so a late run cannot flip the view to followed, then shows the button with
     * a fresh tinted background, hides the icon and restores the follow text and icon. The
     * parameter shadows the field.
     */
    private void setFollowState(boolean followed, long delay) {
        if (followed) {
            followProgress.setVisibility(GONE);
            followText.setText(R.string.profile_follow_wait_lite);

            postDelayed(followDelayTask, delay);
        } else {
            removeCallbacks(followDelayTask);
            followButton.setVisibility(VISIBLE);
            followedIcon.setVisibility(GONE);
            // The background is replaced before tinting, so the cast below applies to the new
            // drawable.
            followButton.setBackground(getResources().getDrawable(R.drawable.shape_profile_follow_selected));
            GradientDrawable d = (GradientDrawable) followButton.getBackground();
            d.setColor(SkinAttribute.imgColor2);
            followText.setText(R.string.profile_follow_lite);
            applyFollowIconStyle();
        }
    }

    public CustomOtherProfileView(Context context) {
        this(context, null);
    }

    public CustomOtherProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. initView already stores context, so the assignment after it
     * sets the same value again.
     */
    public CustomOtherProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        this.context = context;

    }
}
