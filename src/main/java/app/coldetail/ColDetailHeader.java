/*
 * Drives the header of a collection detail screen: the cover, the owner or artist name and avatar,
 * the VIP badge, the follow button, the description and the edit controls. The constructor looks
 * up the views, hides the edit views, outlines the follow button and adds a listener that shrinks
 * and fades the cover as the app bar collapses. bind fills the views from a ColDetail, and setMode
 * switches between the normal view (0) and the edit view (1). The mode field also decides what
 * clicks do. A single onClick handles every clickable header view and hands work to the activity,
 * ColDetailActions or ColDetailHelper.
 */
package app.coldetail;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import promo.config.VipIconUtils;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.biz.sub.VipUserHeaderView;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.ColDetailExpandableTextView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Ower;
import com.obrerel.model.User;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.google.android.material.appbar.AppBarLayout;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import skin.SkinManager;

/**
 * The header object is itself the click listener for all of its views.
 */
public class ColDetailHeader implements View.OnClickListener {

    private DetailColActivity activity;
    private View rootView;

    private ImageView coverImage;
    private TextView followButton;
    private VipUserHeaderView vipHeaderView;
    /**
     * The current collection, replaced by bind; it may be null before the first bind. updateCover
     * copies icon ids into this object.
     */
    private ColDetail detail;

    ImageView vipLabel;
    TextView nameText;
    TextView addMusicText;
    ImageView editSwipeIcon;
    TextView editDoneText;

    ColDetailExpandableTextView descriptionText;

    /**
     * Time of the last click seen by onClick, used to drop rapid repeats.
     */
    long lastClickTime;
    /**
     * Fill colour for the follow button when the user is not following and a usable cover exists;
     * clicks pass it to updateFollowButton.
     */
    int followColor;
    AppBarLayout.OnOffsetChangedListener offsetListener;
    /**
     * 0 is the normal view and 1 is edit mode; it stays 0 until setMode is called. bind refreshes
     * the description only in mode 0, and a cover tap changes the cover only in mode 1.
     */
    int mode;

    AppBarLayout appBarLayout;
    Toolbar toolbar;
    View allContainer;
    /**
     * Looked up by the same id as coverImage, so both fields point at one view. It supplies the
     * layout params for the collapse pivot and is the cover's click target.
     */
    ImageView coverImageLarge;
    View coverContainer;
    View editLayout;
    ImageView myPlaylistCoverEdit;

    public ColDetailHeader(DetailColActivity activity,
            View rootView,
            ColDetail detail,
            int followColor) {
        this.activity = activity;
        this.detail = detail;
        this.followColor = followColor;
        this.rootView = rootView;
        this.coverImage = rootView.findViewById(R.id.iv_cover);
        this.followButton = rootView.findViewById(R.id.tv_detail_follow);

        this.nameText = rootView.findViewById(R.id.iv_user_name);
        this.vipHeaderView = rootView.findViewById(R.id.vip_header_view);
        this.vipLabel = rootView.findViewById(R.id.iv_vip_label);
        this.addMusicText = rootView.findViewById(R.id.txtAddMusic);
        this.editSwipeIcon = rootView.findViewById(R.id.ivEditSwpie);
        this.editDoneText = rootView.findViewById(R.id.tv_edit_done);
        this.descriptionText = rootView.findViewById(R.id.expand_album_des);
        this.appBarLayout = rootView.findViewById(R.id.abl_show);
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.allContainer = rootView.findViewById(R.id.rl_all);
        this.coverImageLarge = rootView.findViewById(R.id.iv_cover);
        this.coverContainer = rootView.findViewById(R.id.rl_cover);
        this.editLayout = rootView.findViewById(R.id.ll_edit);
        this.myPlaylistCoverEdit = rootView.findViewById(R.id.iv_my_playlist_cover_edit);

        // The edit controls start hidden; setMode(1) shows them.
        editLayout.setVisibility(View.GONE);
        myPlaylistCoverEdit.setVisibility(View.GONE);
        activity.initToolbar(toolbar);
        // The follow button background must be a GradientDrawable, or this cast throws. Its
        // outline is set to 1 px in the skin's textColor4.
        GradientDrawable gd =
                (GradientDrawable) followButton.getBackground();
        gd.setStroke(1, SkinAttribute.textColor4);

        bindClickListeners();

        // Runs last because the listener reads toolbar, allContainer and coverContainer, which
        // must already be found.
        initToolbarAnimation(activity);
    }

    /**
     * The null check means the offset listener is added only once, so repeated calls do not stack
     * listeners.
     */
    private void initToolbarAnimation(BaseActivity activity) {
        //初始化为透明
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setTitle("");

        final ViewGroup.LayoutParams params = coverImageLarge.getLayoutParams();
        if (offsetListener == null) {
            // Shrinks and fades the cover as the app bar collapses
            offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                    int offset = verticalOffset;
                    // verticalOffset is 0 or negative while the bar collapses, so this guard only
                    // drops offsets larger than twice the bar height.
                    if (offset > appBarLayout.getHeight() * 2) {
                        return;
                    }
                    if (activity.getHostActivity() == null) return;

                    // The scroll distance left once the toolbar and the rl_all row remain on
                    // screen. Example: a bar of 600 with a toolbar of 150 and a row of 50 gives
                    // 400. An offset of -200 then gives a percentage of 0.5, so the cover is
                    // scaled to 0.5. The percentage is capped at 1, so full collapse scales the
                    // cover to 0.
                    int maxOffset =
                            ColDetailHeader.this.appBarLayout.getHeight()
                                    - toolbar.getHeight()
                                    - allContainer.getHeight();
                    float percentage = (float) offset / -maxOffset;
                    percentage = Math.min(1.0f, percentage);
                    float percentage_negative = 1.0f - percentage;

                    // With the pivot at the bottom centre, the cover shrinks toward its lower
                    // edge.
                    coverContainer.setPivotX(params.width / 2);
                    coverContainer.setPivotY(params.height);

                    coverContainer.setScaleX(percentage_negative);
                    coverContainer.setScaleY(percentage_negative);

                    // Alpha falls much faster than scale. At scale 0.5, alpha is 0.5/(0.5*10) =
                    // 0.1. Alpha only reaches 1 near scale 0.91, where it is clamped, and scales
                    // of 0.99 and up are fully opaque. At full collapse both scale and alpha are
                    // 0.
                    if (percentage_negative >= 0.99) {
                        coverContainer.setAlpha(1f);
                    } else if (percentage_negative <= 0) {
                        coverContainer.setAlpha(percentage_negative);
                    } else {
                        float alpha = percentage_negative / ((1 - percentage_negative) * 10);

                        if (alpha > 1) {
                            alpha = 1;
                        } else if (alpha < 0) {
                            alpha = 0;
                        }
                        coverContainer.setAlpha(alpha);
                    }
                }
            };
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
    }

    private void bindClickListeners() {
        vipLabel.setOnClickListener(this);
        vipHeaderView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        followButton.setOnClickListener(this);
        descriptionText.setOnClickListener(this);
        addMusicText.setOnClickListener(this);
        editSwipeIcon.setOnClickListener(this);
        editDoneText.setOnClickListener(this);
        coverImageLarge.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }

    /**
     * Fills the name, avatar and VIP state. An artist with a non-empty name wins for name and
     * avatar, with a placeholder picked by sex: F is woman, G is group and anything else is man.
     * Otherwise the owner's name (or the unknown string) and avatar are shown. VIP data always
     * comes from the owner, even when an artist was shown.
     */
    private void bindOwnerInfo() {
        String avatarUrl = null;
        String username = null;
        String userType = null;
        int followStatus = 0;
        String vip = null;

        final Ower owner = detail != null ? detail.getOwner() : null;
        if (detail != null
                && detail.getArtist() != null
                && !TextUtils.isEmpty(detail.getArtist().getName())) {
            nameText.setText(detail.getArtist().getName());

            avatarUrl = ItemCache.getInstance()
                    .buildImageUrl(detail.getArtist().getSmIconIdOrLowIconId("_80_80."));
            int res = R.drawable.icon_siger_man_b;
            if ("F".equals(detail.getArtist().getSex())) {
                res = R.drawable.icon_siger_woman_b;
            } else if ("G".equals(detail.getArtist().getSex())) {
                res = R.drawable.icon_siger_group_bg;
            }

            vipHeaderView.loadHeaderImage(avatarUrl, res);
        } else {
            if (owner != null) {
                avatarUrl =
                        ItemCache.getInstance()
                                .buildImageUrl(owner.getAvatar("_80_80."));
                username = owner.getUserName();
                userType = owner.getVipType();
            }

            if (TextUtils.isEmpty(username)) {
                nameText.setText(R.string.unknown);
            } else {
                nameText.setText(username);
            }

            vipHeaderView.loadHeaderImage(avatarUrl, R.drawable.icon_user_default);
        }

        if (owner != null) {
            vip = owner.getIsVip();
            userType = owner.getVipType();
            String of = "" + owner.getAfid();
            // When the owner is the signed-in user, the status comes from that user's own
            // subscription count instead of the owner record.
            if (TextUtils.equals(of, UserManager.getInstance().getCurrentUid())) {
                followStatus = UserManager.getInstance().getSubscriptionCount();
            } else {
                followStatus = owner.getSubType();
            }
        }
        // With no owner, vip and userType stay null and followStatus stays 0.
        vipHeaderView.setVipViews(vip, followStatus, userType);

        VipIconUtils.applyVipBadge(vipLabel, vip, followStatus);
    }

    /**
     * Refreshes the follow button without a user action. It then colours the header gradient and
     * the title bar: black when there is no usable cover, otherwise magicColor. The gradient
     * starts from transparent.
     */
    private void applyCoverBackground(ColDetail detail, int magicColor, int followColor) {
        updateFollowButton(activity, detail, false, followColor);
        // A null detail hides the cover, but execution goes on and ends with the black background.
        if (detail == null) {
            coverImage.setVisibility(View.INVISIBLE);
        }
        // Tablets ask for the 320 size and other devices for the 200 size. This URL is only used
        // below to test whether it is empty.
        String avatarUrl =
                detail != null
                        ? ItemCache.getInstance()
                        .buildMediaUrl(
                                AppUtils2.isTablet()
                                        ? detail.getSmIconIdOrLowIconId("_320_320.")
                                        : detail.getSmIconIdOrLowIconId("_200_200."))
                        : "";

        // The default placeholder cover counts as no cover
        if (detail == null
                || TextUtils.isEmpty(detail.getSmIconIdOrLowIconId())
                || TextUtils.equals("group2/M0C/9E/BA/rBEeM125Q7-AAM8JAAAfkAqD2lQ916.png",
                detail.getSmIconIdOrLowIconId())) {
            avatarUrl = "";
        }

        View rlTitleBg = rootView.findViewById(R.id.rlTitleBg);
        View bgView = rootView.findViewById(R.id.rl_head_cover_bg);
        if (TextUtils.isEmpty(avatarUrl)) {
            // bgView's background must be a GradientDrawable; its colour array is replaced in
            // place.
            GradientDrawable bgShape = (GradientDrawable) bgView.getBackground();
            bgShape.setColors(new int[]{
                    0x00000000,
                    0xFF000000
            });
            rlTitleBg.setBackgroundColor(0xFF000000);
        } else {
            GradientDrawable bgShape = (GradientDrawable) bgView.getBackground();
            bgShape.setColors(new int[]{
                    0x00000000,
                    magicColor
            });
            rlTitleBg.setBackgroundColor(magicColor);
        }
    }

    private void setDescriptionVisible(boolean visible) {
        if (visible) {
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores null. applyCoverBackground runs with the new detail before this.detail is replaced.
     * The description (only in mode 0), the owner info and the cover are then refreshed from the
     * new detail.
     */
    public void bind(ColDetail detail, int magicColor, int followColor) {
        if (detail == null) return;
        applyCoverBackground(detail, magicColor, followColor);

        this.detail = detail;

        // In edit mode the description is left as it is, so the text shown while editing is not
        // replaced.
        if (mode == 0) {
            if (!TextUtils.isEmpty(detail.getDescr())) {
                setDescriptionVisible(true);
                descriptionText.setText(this.detail.getDescr());
            } else {
                setDescriptionVisible(false);
            }
        }

        descriptionText.setTextNormalOnClickListener();
        SkinManager.getInstance().setImageTint(editSwipeIcon, activity.getResources().getColor(R.color.white));
        bindOwnerInfo();

        updateCover(detail);
    }

    /**
     * Shows the follow state, toggling it first when bUserOpreate is true. A guest's click only
     * shows the login dialog. A local collection hides the button. Type 5 follows the detail's
     * user uid and other types follow the owner's afid. With no signed-in uid, no cache or no
     * target, the button shows as not followed. The click event is sent only for user clicks.
     */
    public void updateFollowButton(DetailColActivity activity, ColDetail detail, boolean bUserOpreate, int followColor) {
        boolean followed = false;
        if (bUserOpreate && !UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource(activity, 3);
            return;
        }
        if (detail != null) {
            if (detail.isLocalCol()) {
                followButton.setVisibility(View.GONE);
                return;
            }

            followButton.setVisibility(View.VISIBLE);

            String userId = UserManager.getInstance().getCurrentUid();
            FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
            if (5 == detail.getColType()) {
                User user = detail.getUser();
                if (user != null
                        && !TextUtils.isEmpty(userId)
                        && followingCache != null) {
                    if (bUserOpreate) {
                        followingCache.toggleFollowing("" + user.getUid());
                    }
                    followed = followingCache.isFollowing("" + user.getUid());
                }
            } else {
                Ower owner = detail.getOwner();
                if (owner != null
                        && !TextUtils.isEmpty(userId)
                        && followingCache != null) {
                    if (bUserOpreate) {
                        followingCache.toggleFollowing("" + owner.getAfid());
                    }
                    followed = followingCache.isFollowing("" + owner.getAfid());
                }
            }
        }

        // Layer 0 of col_follow_btn_bg must be a GradientDrawable; when following, it is filled
        // with the dark colour_30121212.
        LayerDrawable bgdrawble = (LayerDrawable) activity.getResources()
                .getDrawable(R.drawable.col_follow_btn_bg);
        if (followed) {
            GradientDrawable followdraw = (GradientDrawable) bgdrawble.getDrawable(0);
            followdraw.setColor(activity.getResources().getColor(R.color.color_30121212));
            followButton.setText(R.string.profile_following);
        } else {
            String avatarUrl = detail != null ? ItemCache.getInstance().buildMediaUrl(detail.getSmIconIdOrLowIconId()) : "";
            if (detail == null || TextUtils.isEmpty(detail.getSmIconIdOrLowIconId()) || TextUtils.equals(detail.getSmIconIdOrLowIconId(), "group2/M0C/9E/BA/rBEeM125Q7-AAM8JAAAfkAqD2lQ916.png")) {
                avatarUrl = "";
            }

            GradientDrawable unfollowdraw = (GradientDrawable) bgdrawble.getDrawable(0);
            // When not following, the fill is the skin's imgColor2 if there is no usable cover,
            // and followColor if there is.
            if (TextUtils.isEmpty(avatarUrl)) {
                unfollowdraw.setColor(SkinAttribute.imgColor2);
            } else {
                unfollowdraw.setColor(followColor);
            }

            followButton.setText(R.string.profile_follow_lite);
        }

        if (bUserOpreate && detail != null) {
            SourceEvtData sourceEvtData = new SourceEvtData();
            if (5 == detail.getColType()) {
                sourceEvtData.setClickSource("AlbumDetail");
            } else {
                sourceEvtData.setClickSource("PlaylistDetail");
            }
            EvlEventFactory.sendClickEventWithSource("BUT_FOLLOW_CLICK", sourceEvtData);
        }
    }

    /**
     * Loads the cover at the device's size into coverImage, with my_playlist_icon tinted imgColor4
     * as the placeholder. It then copies the source's icon ids and magic URL into the held detail.
     * Both source and detail must be non-null.
     */
    public void updateCover(ColDetail source) {
        final String pliconID =
                AppUtils2.isTablet()
                        ? source.getSmIconIdOrLowIconId("_320_320.")
                        : source.getSmIconIdOrLowIconId("_200_200.");
        String avatar = ItemCache.getInstance().buildMediaUrl(pliconID);

        ImageLoader.loadImageWithResource(
                coverImage,
                avatar,
                R.drawable.my_playlist_icon,
                SkinAttribute.imgColor4);
        detail.setSmIconID(source.getSmIconID());
        detail.setLowIconID(source.getLowIconID());
        detail.setIconMagicUrl(source.getIconMagicUrl());
    }

    /**
     * Passes the activity's titleView so the title and description are updated together.
     */
    public void updateDescriptionText(String description, String newDescription, ColDetail detail) {
        ColDetailHelper.updateDescription(description, newDescription, descriptionText, activity.titleView, detail);
    }

    public void setDoneVisibility(int visibility) {
        editDoneText.setVisibility(visibility);
    }

    /**
     * Shows Done and hides the edit icon and the follow button. It shows the description even when
     * it is empty, then puts the text view into edit mode.
     */
    public void enterEditMode() {
        editDoneText.setVisibility(View.VISIBLE);
        editSwipeIcon.setVisibility(View.GONE);
        followButton.setVisibility(View.GONE);

        if (detail != null && TextUtils.isEmpty(detail.getDescr())) {
            setDescriptionVisible(true);
        }
        descriptionText.setEditMode(true);
    }

    public void setEditSwipeVisibility(int visibility) {
        editSwipeIcon.setVisibility(visibility);
    }

    /**
     * Mode 0 restores the normal header: the edit views are hidden and Done stays in the layout
     * but is invisible. The edit icon is shown only for local collections and the follow button
     * for all others. The description is shown only when non-empty. Mode 1 shows the edit views
     * and Done and hides the edit icon and follow button, leaving the description alone. Other
     * values only store the mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            editLayout.setVisibility(View.GONE);
            myPlaylistCoverEdit.setVisibility(View.GONE);
            editDoneText.setVisibility(View.INVISIBLE);
            if (detail != null && detail.isLocalCol()) {
                editSwipeIcon.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
            if (detail != null && !TextUtils.isEmpty(detail.getDescr())) {
                descriptionText.setText(this.detail.getDescr());
                setDescriptionVisible(true);
            } else {
                descriptionText.setText("");
                setDescriptionVisible(false);
            }
            descriptionText.setEditMode(false);
            coverImage.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            editDoneText.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            myPlaylistCoverEdit.setVisibility(View.VISIBLE);
            editSwipeIcon.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks that come within 700 ms of the previous one
        if (System.currentTimeMillis() - lastClickTime < 700L) {
            // A fast click also resets the timer, so a steady run of taps less than 700 ms apart
            // is dropped entirely.
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.iv_cover:
                // A cover tap changes the cover only in edit mode.
                if (mode == 1) {
                    activity.changeCover();
                }
                break;
            case R.id.iv_user_name:
            case R.id.vip_header_view:
                // The name and avatar open a profile only outside edit mode.
                if (mode != 1 && detail != null) {
                    ColDetailActions.openOwnerProfile(activity, detail);
                }
                break;
            case R.id.tv_detail_follow:
                updateFollowButton(activity, detail, true, followColor);
                break;
            case R.id.txtAddMusic:
                ColDetailHelper.startAddMusic(activity, detail);
                break;
            case R.id.ivEditSwpie:
                activity.setEditMode(1);
                break;
            case R.id.tv_edit_done:
                activity.resetEditMode(activity);
                break;
            case R.id.iv_vip_label:
                SubscriptionManager2.openSubscribeScene(activity, 0);
                break;
            case R.id.ll_edit:
                ColDetailHelper.openSongPicker(activity, detail, 1);
                break;
        }
    }
}
