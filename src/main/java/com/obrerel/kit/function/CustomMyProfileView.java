/*
 * Shows the signed-in user's profile header: avatar, name with a sex icon, id, verification line,
 * VIP views, honours and follower/following counts, and routes taps on its parts to other screens.
 * Callers use refreshFollowCounts or setUserInfo(), which read the User from UserManager, fill the
 * text views and call applyHeader. applyHeader loads the avatar and passes a colour set and a
 * background bitmap to the listener registered with setOnColorReady. Child views are inflated only
 * by the (Context, AttributeSet) constructor, so any method that touches them needs an instance
 * built that way. Taps go through onClick, which ignores taps that come within one second of the
 * previous one.
 */
package com.obrerel.kit.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.biz.sub.VipUserHeaderView;
import com.obrerel.kit.widget.UserHonourView;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.User;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.follow.FollowMoreActivity;
import com.obrerel.ui.home.VerifyInfoActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ImageBlurUtil;
import com.galviza.obrerel.lite.R;
import app.image.ImageLoader;
import app.widget.touch.BitmapFrameListener;
import promo.config.VipIconUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class CustomMyProfileView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private TextView userNameView;
    private TextView userIdView;
    private VipUserHeaderView vipHeaderView;
    ImageView vipLabelView;
    private View followLineView;
    private TextView followersDescView;
    private TextView followingDescView;
    private TextView followersCountView;
    private TextView followingCountView;
    private TextView verifyView;
    /**
     * Gets header colours and the background bitmap from applyHeader; while null, those results
     * are simply dropped.
     */
    private BitmapFrameListener colorListener;
    /**
     * These three colours are set on every applyHeader path just before the listener call, so they
     * always hold the values last sent to the listener.
     */
    private int titleColor;
    private int subtitleColor;
    private int textColor;
    UserHonourView honourView;
    /**
     * Last User given to setUserInfo; onClick reads it for the avatar dialog URL when artistInfo
     * is null.
     */
    User user;
    /**
     * Assigned only in applyHeader, so it stays 0 until setUserInfo has run; the avatar dialog
     * uses it as its placeholder.
     */
    int defaultAvatarRes;
    int headerBgRes;

    /**
     * Does not call initView, so every child view field stays null with this constructor.
     */
    public CustomMyProfileView(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Inflates the header layout into this view, caches its children and makes this class the
     * click handler for the five tappable parts. It must run before setUserInfo,
     * refreshFollowCounts or applyHeader, which all use these fields.
     */
    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.custom_my_profile_header_view, this);
        honourView = view.findViewById(R.id.honourView);
        vipHeaderView = view.findViewById(R.id.vip_header_view);
        vipLabelView = view.findViewById(R.id.iv_vip_label);
        followLineView = view.findViewById(R.id.followLineView);
        followersDescView = view.findViewById(R.id.txtFollowersDesc);
        followingDescView = view.findViewById(R.id.txtFolloweringDesc);
        followersCountView = view.findViewById(R.id.followers_count_tx);
        followingCountView = view.findViewById(R.id.following_count_tx);
        userNameView = view.findViewById(R.id.user_name);
        userIdView = view.findViewById(R.id.user_id);
        verifyView = view.findViewById(R.id.verify_tx);
        LinearLayout followersLayout = view.findViewById(R.id.followers_layout);
        LinearLayout followingLayout = view.findViewById(R.id.following_layout);

        // All five listeners share onClick, which picks an action by view id.
        followersLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        vipHeaderView.setVipTypeOnClickListener(this);
        vipHeaderView.setOnClickListener(this);
        vipLabelView.setOnClickListener(this);
    }

    /**
     * Hides the image until Glide reports success or failure, then shows it and hides the progress
     * view pg. Returning false in both callbacks lets Glide go on to set the bitmap or error
     * drawable on the target. If the hosting activity is finishing or destroyed, the callback
     * returns early, so the image stays invisible and pg stays visible.
     */
    private void loadWithPlaceholder(ImageView view, String url, int defaultRes,View pg) {
        view.setVisibility(INVISIBLE);
        ImageLoader.loadImageWithListener(view, url, defaultRes, new RequestListener<Bitmap>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (context != null && context instanceof Activity){
                    Activity activity = (Activity) context;
                    // Skip if the hosting activity is already gone
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return false;
                    }
                }
                view.setVisibility(VISIBLE);
                pg.setVisibility(GONE);
                return false;
            }
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (context != null && context instanceof Activity){
                    Activity activity = (Activity) context;
                    // Skip if the hosting activity is already gone
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return false;
                    }
                }
                view.setVisibility(VISIBLE);
                pg.setVisibility(GONE);
                return false;
            }
        });
    }

    /**
     * With an empty src this works synchronously: it shows the default avatar and sends the
     * listener the bundled header background with a final flag of false. Otherwise the avatar
     * loads asynchronously, and success and failure both send the same colours, a final flag of
     * true and an avatar-based bitmap. The sex and avgColor arguments are not read here.
     */
    public void applyHeader(String src, String sex, int avgColor) {
        defaultAvatarRes = R.drawable.icon_user_default;
        headerBgRes = R.drawable.account_profile_head_bg;
        if (TextUtils.isEmpty(src)) {
            // A null URL with the default resource makes the header view show the placeholder
            // avatar.
            vipHeaderView.loadHeaderImageSized(null, defaultAvatarRes, 0);
            Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), headerBgRes);
            titleColor = Color.parseColor("#ffffff");
            subtitleColor = Color.parseColor("#c5c5c5");
            textColor = Color.parseColor("#101010");
            if (colorListener != null) {
                colorListener.onFrameUpdated(titleColor, subtitleColor, textColor, false, bgBitmap, -1, false);
            }
            return;
        }

        vipHeaderView.loadHeaderImageWithListener(src, defaultAvatarRes, new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (context != null && context instanceof Activity){
                    Activity activity = (Activity) context;
                    // Skip if the hosting activity is already gone
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return false;
                    }
                }
                // On failure the default avatar drawable is decoded and used as the background
                // source instead of the missing image.
                Bitmap source = BitmapFactory.decodeResource(getResources(), defaultAvatarRes);
                Bitmap avatarBitmap = source;
                // The blur with the dark overlay is applied only when shouldShowPromptLevel2 is
                // true; otherwise the decoded bitmap is passed through unchanged.
                if (AppUtils2.shouldShowPromptLevel2()) {
                    avatarBitmap = ImageBlurUtil.blurBitmap(getContext(), source, 25f, 0.5f, Color.parseColor("#99000000"));
                }
                titleColor = Color.parseColor("#ffffff");
                subtitleColor = Color.parseColor("#c5c5c5");
                textColor = Color.parseColor("#101010");
                if (colorListener != null) {
                    colorListener.onFrameUpdated(titleColor, subtitleColor, textColor, false, avatarBitmap, -1,true);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (context != null && context instanceof Activity){
                    Activity activity = (Activity) context;
                    // Skip if the hosting activity is already gone
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return false;
                    }
                }
                Bitmap avatarBitmap = resource;
                // Same blur rule as the failure path, applied to the loaded avatar bitmap.
                if (AppUtils2.shouldShowPromptLevel2()) {
                    avatarBitmap = ImageBlurUtil.blurBitmap(getContext(), resource, 25f, 0.5f, Color.parseColor("#99000000"));
                }
                titleColor = Color.parseColor("#ffffff");
                subtitleColor = Color.parseColor("#c5c5c5");
                textColor = Color.parseColor("#101010");
                if (colorListener != null) {
                    colorListener.onFrameUpdated(titleColor, subtitleColor, textColor, false, avatarBitmap, -1,true);
                }
                return false;
            }
        });
    }

    /**
     * Time of the last tap in milliseconds, used to debounce onClick.
     */
    long lastClickTime = 0;
    /**
     * When non-null, takes priority over user when choosing the avatar dialog URL.
     */
    ArtistInfo artistInfo;


    @Override
    public void onClick(View v) {
        // Each tap resets lastClickTime, even an ignored one. Example: taps at 4500 and 5000 ms
        // give a gap of 500 < 1000, so the second is dropped and the clock moves to 5000. Steady
        // tapping every 0.5 s is therefore ignored until a pause of at least one second.
        long sinceLastClick = System.currentTimeMillis() - lastClickTime;
        if (sinceLastClick < 1000) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.followers_layout:
                FollowMoreActivity.start(context, "followers", null);
                break;
            case R.id.following_layout:
                FollowMoreActivity.start(context, "following", null);
                break;

            case R.id.iv_vip_label:
                SubscriptionManager2.openSubscribeScene(context, 0);
                break;

            case R.id.iv_vip_type:
                Intent intent = new Intent(context, VerifyInfoActivity.class);
                context.startActivity(intent);
                break;

            // Opens a dialog with a large avatar and a progress view. The progress view is shown
            // first and hidden by loadWithPlaceholder once loading ends. Tapping the image or
            // outside the dialog closes it.
            case R.id.vip_header_view:
                Dialog dialog = new Dialog(context, R.style.dialog_no_float);
                final View img_layout = LayoutInflater.from(context).inflate(R.layout.img_layout, null);
                dialog.setContentView(img_layout);
                dialog.setCanceledOnTouchOutside(true);
                ImageView bigImg = dialog.findViewById(R.id.big_img);
                View loadding_progressbar = dialog.findViewById(R.id.loadding_progressbar);
                loadding_progressbar.setVisibility(VISIBLE);
                bigImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                String bigIcon;
                String smIcon;
                // With artistInfo and no prompt level 2, the small or low icon is used. With
                // prompt level 2, the big icon is tried first, falling back to the small or low
                // icon when the built URL is empty. Without artistInfo, the user's big avatar is
                // used, then the regular avatar, and an empty string when there is no user.
                if (artistInfo != null) {
                    if (!AppUtils2.shouldShowPromptLevel2()) {
                        smIcon = artistInfo.getSmIconIdOrLowIconId();
                        smIcon = ItemCache.getInstance().buildImageUrl(smIcon);
                    } else {
                        bigIcon = artistInfo.getBigIconID();
                        String bigSrc = ItemCache.getInstance().buildImageUrl(bigIcon);
                        String bigSrcTarget = TextUtils.isEmpty(bigSrc) ? ItemCache.getInstance().buildImageUrl(artistInfo.getSmIconIdOrLowIconId()) : bigSrc;
                        smIcon = bigSrcTarget;
                    }
                } else {
                    if (user != null) {
                        bigIcon = user.getBigAvatar();
                        if (!TextUtils.isEmpty(bigIcon)) {
                            smIcon = ItemCache.getInstance().buildImageUrl(bigIcon);
                        } else {
                            smIcon = ItemCache.getInstance().buildImageUrl(user.getAvatar());
                        }
                    } else {
                        smIcon = "";
                    }
                }

                // The placeholder resource is the one stored by the last applyHeader call.
                loadWithPlaceholder(bigImg, smIcon, defaultAvatarRes, loadding_progressbar);
                dialog.show();
                break;
        }
    }

    public void setOnColorReady(BitmapFrameListener listener) {
        this.colorListener = listener;
    }

    /**
     * Does nothing unless logged in. Counts are cast to int before formatting. Only the followers
     * label changes with the count, and setUserInfo then refreshes the rest of the header,
     * including a new avatar load.
     */
    public void refreshFollowCounts() {
        if (UserManager.getInstance().isLoggedIn()) {
            User user = UserManager.getInstance().getUser();
            followingCountView.setText(FormatUtils.formatCount((int) user.getFollowingCount()));
            followersCountView.setText(FormatUtils.formatCount((int) user.getFollowerCount()));
            // A count of exactly 1 takes the singular label; 0 or 2 both take the plural.
            if (user.getFollowerCount() == 1) {
                followersDescView.setText(R.string.follower);
            } else {
                followersDescView.setText(R.string.followers);
            }

            setUserInfo(user);
        }
    }

    /**
     * Uses UserManager's current user, which may be null when nobody is signed in; the private
     * overload reads fields from it without a check.
     */
    public void setUserInfo() {
        setUserInfo(UserManager.getInstance().getUser());
    }

    private void setUserInfo(User ui) {
        user = ui;
        String userTypeTag = UserManager.getInstance().getUserTypeTag();
        // The subscription count is passed on as the header style for the VIP views and badge
        // below.
        int userHeaderStyle = UserManager.getInstance().getSubscriptionCount();

        // The avatar URL and picture colour come from UserManager's current user, not from ui, so
        // both must describe the same account.
        String sourceUrl = ItemCache.getInstance().buildImageUrl(UserManager.getInstance().getUser().getAvatar("_120_120."));
        String avgColorString = UserManager.getInstance().getUser().getPicColor();
        int avgColor = AppUtils2.parseRgbColor(avgColorString);
        applyHeader(sourceUrl, ui.getSex(), avgColor);

        userNameView.setText(ui.getUserName());
        // Only the codes "F", "M" and "N" change the end icon; null or any other value leaves the
        // previous drawable in place.
        if (ui.getSex() != null && ui.getSex().equals("F")) {
            userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icn_women, 0);
        } else if (ui.getSex() != null && ui.getSex().equals("M")) {
            userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else if (ui.getSex() != null && ui.getSex().equals("N")) {
            userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The id is formatted into the obrerelId string using the app's locale from FormatUtils.
        userIdView.setText(String.format(FormatUtils.getLocale(getContext()), getResources().getString(R.string.obrerelId), ui.getUid()));

        String type = ui.getVipType();
        int secType = ui.getSecondType();
        // The verification line appears only when the user is not type "P" with second type 0 and
        // has non-empty verified info. It reads as the verified label, a colon and that info.
        if ("P".equals(type) && secType == 0) {
            verifyView.setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(ui.getVerifiedInfo())) {
                verifyView.setVisibility(GONE);
            } else {
                verifyView.setVisibility(VISIBLE);
                verifyView.setText(context.getResources().getString(R.string.verified) + ": " + ui.getVerifiedInfo());
            }
        }
        vipHeaderView.setVipViews(userTypeTag, userHeaderStyle, ui.getVipType());
        VipIconUtils.applyVipBadge(vipLabelView, userTypeTag, userHeaderStyle);
        // Honour data is read from the public userHonour field of ui.
        honourView.setData(ui.userHonour);
    }

    /**
     * The only constructor that inflates the layout: it chains to the three-argument constructor
     * with style 0 and then calls initView.
     */
    public CustomMyProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
        this.context = context;
    }


    /**
     * Calls the superclass and stores the context but does not inflate children, so the view
     * fields stay null when this constructor is used directly.
     */
    public CustomMyProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
