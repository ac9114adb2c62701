/*
 * Binds list rows for artist-style items (Col) and handles taps on any row. Each row shows a name,
 * an icon with a placeholder chosen by sex, and either a rank column or a follow button, depending
 * on the flags set on the adapter. A tap sends a click tracking event built from the shared
 * sourceEvtData, then opens a video, collection or artist detail screen. The setters (type,
 * contentName, sourceEvtData, flags) must be called before rows are bound or clicked. Follow
 * toggles are broadcast on a LiveEventBus key, and observeFollowLiveEvent redraws the list when
 * another sender posts on that key.
 */
package com.obrerel.ui.artist.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.RippleView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Ower;
import com.obrerel.model.User;
import com.obrerel.model.Video;
import com.obrerel.model.net.KeyWordCatalog;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.util.List;

import playback.stats.OperationResult;
import skin.SkinManager;

/**
 * Impression tracking comes from TrackPointAdapter through convertAddShowView; the same instance
 * is the click listener for every row.
 */
public class ArtistsBottomAdapter extends TrackPointAdapter<Item>
    implements View.OnClickListener, LoadMoreModule {

  private String itemType;
  /**
   * Only stored by its setter and never read in this class.
   */
  private int contentType;
  /**
   * Compared with "search_all_artists" in onClick and setTrackData to choose the tracking source
   * names and the event name.
   */
  private String type;
  private Context mContext;
  private int contentId;
  /**
   * Appended to "ArtistsList_" as the visit and play source, and sent as the tab name in
   * search_all_artists mode.
   */
  private String contentName;
  /**
   * Chooses the ranked layout in buildArtist; the constructor starts it at false.
   */
  private boolean isRank;
  private KeyWordCatalog keyWordCatalog;
  private KeyWordCatalog curSelectedCountrydes;

  public void setItemType(String itemType) {
    this.itemType = itemType;
  }

  /**
   * Passed on to the detail screens; getAlphaKeyValue rewrites its keyword in place, so the change
   * is still there on later clicks.
   */
  private SourceEvtData sourceEvtData;
  private String mImageScene;
  /**
   * When true, rows use the singer_name title view and show the follower count and follow button.
   */
  private boolean hasAlphaLabel = false;

  public void setHasAlphaLabel() {
    hasAlphaLabel = true;
  }

  public void setImageScene(String scene) {
    mImageScene = scene;
  }

  public ArtistsBottomAdapter(Context context, int layout, List list) {
    super(layout, list);
    mContext = context;
    isRank = false;
  }

  /**
   * Loaded lazily by setFollowView and shared by every bound row; the unfollowed background is
   * tinted once, when it is first created.
   */
  private Drawable drawable_recommend_people_btn;
  private GradientDrawable drawable_recommend_people_btn_n;

  private void buildArtist(BaseViewHolderEx helper, final Col item) {
    TextView txtSingerTitle;
    // The two layouts use different title view ids, so the title lookup must match the flag, or
    // getViewOrNull returns null and setText fails.
    if (hasAlphaLabel) {
      setFollowView(helper, item.getFollowerCount(), item.getAfid());
      txtSingerTitle = helper.getViewOrNull(R.id.singer_name);
    } else {
      txtSingerTitle = helper.getViewOrNull(R.id.singer);
    }
    txtSingerTitle.setText(item.getName());

    ImageView imgPic = helper.getViewOrNull(R.id.singer_icon);
    String sIcon = ItemCache.getInstance().buildMediaUrl(item.getSmIconIdOrLowIconId(mImageScene));
    // Placeholder rule: the item's own sex wins, and the owner's sex is used only when it is
    // empty; "F" gives the woman icon, "G" the group icon, anything else the man icon. For
    // example, empty sex with owner sex "G" gives the group icon.
    int defResId = R.drawable.icon_siger_man_b;
    String sex = item.getSex();
    if (!TextUtils.isEmpty(sex)) {
      if ("F".equals(sex)) {
        defResId = R.drawable.icon_siger_woman_b;
      } else if ("G".equals(sex)) {
        defResId = R.drawable.icon_siger_group_bg;
      }
    } else {
      if (item.getOwner() != null) {
        Ower ower = item.getOwner();
        if ("F".equals(ower.getSex())) {
          defResId = R.drawable.icon_siger_woman_b;
        } else if ("G".equals(ower.getSex())) {
          defResId = R.drawable.icon_siger_group_bg;
        }
      } else {
        defResId = R.drawable.icon_siger_man_b;
      }
    }

    ImageLoader.loadImageWithColor(imgPic, sIcon, defResId);

    View viewLin = helper.getViewOrNull(R.id.lineView);
    TextView txtRank = helper.getViewOrNull(R.id.txtRank);
    TextView txtFloatRank = helper.getViewOrNull(R.id.txtFloatRank);
    // Rank mode: only the first row shows the divider and gets the textColor1 title; the other
    // rows use textColor4.
    if (isRank) {
      txtRank.setVisibility(View.VISIBLE);
      txtFloatRank.setVisibility(View.VISIBLE);
      helper.getViewOrNull(R.id.layoutArtist).setPadding(0, 0, 0, 0);
      if (helper.adapterPosition() == 0) {
        viewLin.setVisibility(View.VISIBLE);
      } else {
        viewLin.setVisibility(View.GONE);
      }

      if (helper.adapterPosition() == 0) {
        SkinManager.getInstance().setTextColor2(txtSingerTitle, SkinAttribute.textColor1);
      } else {
        SkinManager.getInstance().setTextColor2(txtSingerTitle, SkinAttribute.textColor4);
      }
      // A rank of -1 is shown as the fixed label "#99k+" rather than being formatted.
      if (item.getRank() == -1) {
        txtRank.setText("#99k+");
        txtRank.setTextSize(16);
      } else {
        String rankNumber = FormatUtils.formatCount(item.getRank());
        // Formatted ranks with a decimal and a k, m or b suffix (such as "1.2k") get 12sp text so
        // they fit; a plain value such as "850" stays at 16sp.
        if (!TextUtils.isEmpty(rankNumber)
            && rankNumber.indexOf(".") > -1
            && (rankNumber.indexOf("k") > -1
                || rankNumber.indexOf("m") > -1
                || rankNumber.indexOf("b") > -1)) {
          txtRank.setTextSize(12);
        } else {
          txtRank.setTextSize(16);
        }
        txtRank.setText("#" + rankNumber);
      }
      // Adapter positions 0 to 3 get the highlight rank color and later rows get textColor6.
      if (helper.adapterPosition() < 4) {
        SkinManager.getInstance().setTextColor2(txtRank, SkinAttribute.textColor1);
      } else {
        SkinManager.getInstance().setTextColor2(txtRank, SkinAttribute.textColor6);
      }

      this.buildFloatRankTextView(item, txtFloatRank);

    } else {
      // Non-rank mode hides both rank views and sets the layout's top margin to 0 dp, so a
      // recycled row does not keep earlier settings.
      txtRank.setVisibility(View.GONE);
      txtFloatRank.setVisibility(View.GONE);
      SkinManager.getInstance()
          .setTextColor2(txtSingerTitle, SkinAttribute.textColor4);
      viewLin.setVisibility(View.GONE);
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) helper.getViewOrNull(R.id.layoutArtist).getLayoutParams();
      params.topMargin = DensityUtils.dpToPx(mContext, 0);
      helper.getViewOrNull(R.id.layoutArtist).setLayoutParams(params);
    }
  }

  /**
   * The text shows the size of the move, capped at "99+" in both directions, and the sign picks
   * the icon. For example, -5 shows "5" with the down icon, 150 shows "99+" with the up icon, and
   * 0 shows "0" with the no-change icon.
   */
  private void buildFloatRankTextView(Item item, TextView textView) {
    if (item.getFloatRank() > 99) {
      textView.setText("99+");
    } else if (item.getFloatRank() < -99) {
      textView.setText("99+");
    } else {
      int floatRank = Math.abs(item.getFloatRank());
      textView.setText(floatRank + "");
    }
    Drawable drawable;
    if (item.getFloatRank() > 0) {
      drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_up);
      // Only the up icon uses imgColor2; down and no change are tinted textColor6 like the text.
      drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    } else if (item.getFloatRank() < 0) {
      drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_down);
      drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
    } else {
      drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_no_change);
      drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
    }
    textView.setTextColor(SkinAttribute.textColor6);

    // Bounds come from the drawable's minimum size before it is placed at the start of the text.
    drawable.setBounds(
        0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
  }

  @Override
  protected void convert(BaseViewHolderEx helper, final Item item) {
    // The row view is tagged with its item so onClick can find out which item was tapped.
    super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
    helper.itemView().setTag(item);
    helper.itemView().setOnClickListener(this);
    // Only Col items whose col type is not 5 are filled in here; Video rows and type-5 collections
    // keep their inflated layout but can still be clicked.
    if (item instanceof Col) {
      if (item instanceof Col && ((Col) item).getColType() != 5) {
        buildArtist(helper, (Col) item);
      }
    }
  }

  /**
   * Both image views are cleared so a recycled row does not show the previous picture while a new
   * load is pending; the null checks cover layouts that lack either view.
   */
  @Override
  public void onViewRecycled(BaseViewHolderEx holder) {
    super.onViewRecycled(holder);
    ImageView iv_cover = holder.getViewOrNull(R.id.iv_cover);
    if (iv_cover != null) {
      iv_cover.setImageBitmap(null);
      ImageLoader.clearImage(iv_cover);
    }

    ImageView singerIcon = holder.getViewOrNull(R.id.singer_icon);
    if (singerIcon != null) {
      singerIcon.setImageBitmap(null);
      ImageLoader.clearImage(singerIcon);
    }
  }

  @Override
  public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
    return new BaseLoadMoreModule(baseQuickAdapter);
  }

  public String getItemType() {
    return itemType;
  }

  @Override
  public void onClick(View v) {
    Item item = (Item) v.getTag();
    if (item != null) {
      if (item instanceof Video) {
        Video video = (Video) item;
        if ("F".equals(video.getHasCopyright())) {
          ToastUtils.showToastResId(R.string.unavailable_country);
          return;
        }
        setTrackData(video);
        NavigationUtils.openVideoDetail(
            mContext, video.getVideoSource(), video.getVideoID(), true, null);
      } else if (item instanceof Col) {
        Col col = (Col) item;
        setTrackData(col);
        if (col.getColType() == 5) {
          DetailColActivity.startColPageSimple(mContext, col, sourceEvtData);
        } else {
          // 歌手列表tracker
          if ("search_all_artists".equals(type)) {
            // In search_all_artists mode, sourceEvtData must already be set, because its sources
            // are overwritten here before launch.
            sourceEvtData.setVisitSource("ArtistsList_" + contentName);
            sourceEvtData.setPlaySource("ArtistsList_" + contentName);
          }
          ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(), sourceEvtData);
        }
      }
    }
  }

  public void setContentId(int contentId) {
    this.contentId = contentId;
  }

  public void setContentType(int contentType) {
    this.contentType = contentType;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setContentName(String contentName) {
    this.contentName = contentName;
  }

  /**
   * For a Col, the alpha key is merged into the shared keyword first, even when no event is sent
   * afterwards. The method returns early when modelName, inherited from TrackPointAdapter, is
   * empty.
   */
  private void setTrackData(Item item) {
    if (item instanceof Col) {
      Col col = (Col) item;
      getAlphaKeyValue(col.getAlphaKey());
    }
    if (TextUtils.isEmpty(modelName)) {
      return;
    }
    EvtData evtData = new EvtData();
    evtData.setItemID(item.getItemID());
    evtData.setItemType(item.getBeanType());
    evtData.setRcmdEngine(item.getRcmdEngine());
    evtData.setRcmdEngineVersion(item.getRcmdEngineVersion());
    // The keyword is attached only to Col items of a type other than 5: the sourceEvtData keyword
    // first, and extendArgs only when that keyword is missing.
    if (item instanceof Col) {
      Col col = (Col) item;
      if (col.getColType() != 5) {
        if (sourceEvtData != null && !TextUtils.isEmpty(sourceEvtData.getKeyword())) {
          evtData.setKeyword(sourceEvtData.getKeyword());
        } else if (!TextUtils.isEmpty(extendArgs)) {
          evtData.setKeyword(extendArgs);
        }
      }
    }
    // search_all_artists sends the fixed "A_CLICK" event with the tab name; otherwise the event
    // name is modelName plus "_CLICK", for example "hot" becomes "hot_CLICK".
    if ("search_all_artists".equals(type)) {
      evtData.setTabName(contentName);
      EvlEvent event = EvlEventFactory.buildItemClickEvent("A_CLICK", evtData);
      EvlTracker.getInstance().sendEvent(event);
    } else {
      // 默认
      EvlEvent event =
          EvlEventFactory.buildItemClickEvent(
              new StringBuffer(modelName).append("_").append("CLICK").toString(),
              evtData);
      EvlTracker.getInstance().sendEvent(event);
    }
  }

  public void setSourceEvtData(SourceEvtData sourceEvtData) {
    this.sourceEvtData = sourceEvtData;
  }

  public SourceEvtData getSourceEvtData() {
    return sourceEvtData;
  }

  /**
   * Rewrites the shared keyword in place. A keyword without "_" is left as it is. One with at most
   * three "_"-separated parts gets "_" plus the alpha key appended, and one with more parts has
   * its last part replaced. For example, "a_b_c" with key "X" becomes "a_b_c_X", and a later call
   * with "Y" turns that into "a_b_c_Y".
   */
  private void getAlphaKeyValue(String alphaKey) {
    if (sourceEvtData != null) {
      String keyword = sourceEvtData.getKeyword();
      if (TextUtils.isEmpty(alphaKey) || TextUtils.isEmpty(keyword)) {
        return;
      }
      if (keyword.contains("_")) {
        String[] keys = keyword.split("_");
        if (keys.length > 3) {
          keyword = keyword.substring(0, keyword.lastIndexOf("_")) + "_" + alphaKey;
          sourceEvtData.setKeyword(keyword);
          return;
        }
        keyword = keyword + "_" + alphaKey;
        sourceEvtData.setKeyword(keyword);
      }
    }
  }

  /**
   * Returns false when nobody is signed in or there is no following cache, so signed-out users
   * always see the Follow state.
   */
  private boolean isFollow(String id) {
    if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
      FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
      if (followingCache != null) {
        return followingCache.isFollowing(id);
      }
    }
    return false;
  }

  /**
   * Fills the follower count and sets up the follow button for a row. The row's child views are
   * stored as tags on the button, so the click listener acts on the views of the row that was
   * tapped.
   */
  private void setFollowView(BaseViewHolderEx helper, final int followNum, final int artistId) {
    TextView followNum_show = helper.getViewOrNull(R.id.follower_count);
    View headerView = helper.getViewOrNull(R.id.artists_layout);
    headerView.setVisibility(View.VISIBLE);
    RippleView followBut = helper.getViewOrNull(R.id.follow);
    followBut.setVisibility(View.VISIBLE);
    TextView txtFollow = helper.getViewOrNull(R.id.txtFollow);
    ProgressBar pbFollow = helper.getViewOrNull(R.id.progressFollow);

    if (followNum_show != null) {
      // The int is widened to long to match formatCount; exactly 1 gets the singular label and
      // every other count, 0 included, gets the plural.
      long follow = followNum * 1L;
      String followCount = FormatUtils.formatCount(follow);
      followCount += "  ";
      if (followNum == 1) {
        followCount += mContext.getResources().getString(R.string.follower);
      } else {
        followCount += mContext.getResources().getString(R.string.followers);
      }
      followNum_show.setText(followCount);
    }
    String userId = "" + artistId;
    User user = UserManager.getInstance().getUser();
    if (user != null) {
      String myId = user.getUid();
      // The button is hidden when the artist id equals the logged-in user's uid, unless that uid
      // is "0"; with no user object the button stays visible.
      if (!TextUtils.isEmpty(userId) && userId.equals(myId) && !"0".equals(myId)) {
        followBut.setVisibility(View.GONE);
      } else {
        followBut.setVisibility(View.VISIBLE);
      }
    }

    followBut.setTag(R.id.txtFollow, txtFollow);
    followBut.setTag(R.id.follow, followBut);
    followBut.setTag(R.id.progressFollow, pbFollow);
    if (isFollow(userId)) {
      if (drawable_recommend_people_btn == null) {
        drawable_recommend_people_btn = getContext().getResources().getDrawable(R.drawable.more_bg_new);
      }
      followBut.setBackground(drawable_recommend_people_btn);
      txtFollow.setText(R.string.profile_following);
      SkinManager.getInstance()
          .setTextColor2(txtFollow, getContext().getResources().getColor(R.color.color_999999));
    } else {
      if (drawable_recommend_people_btn_n == null) {
        drawable_recommend_people_btn_n =
            (GradientDrawable)
                getContext().getResources().getDrawable(R.drawable.recommend_people_btn_n);
        drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
        drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
      }
      // Any compound drawable left on a recycled row is removed before the Follow state is shown.
      txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
      txtFollow.setText(R.string.profile_follow_lite);
      followBut.setBackground(drawable_recommend_people_btn_n);
      SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
    }

    followBut.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Signed-out users get the login dialog instead of a toggle; getContext() must be an
            // Activity, or the cast fails.
            if (!UserManager.getInstance().isLoggedIn()) {
              LoginDialogHelper.showLoginDialogForSource((Activity) getContext(), 3);
              return;
            }
            String uid = UserManager.getInstance().getLoggedInUid();
            FollowingCache followingCache = UserManager.getInstance().getFollowingCache();
            if (!TextUtils.isEmpty(uid) && followingCache != null) {
              String followId = "" + artistId;
              // The cache is toggled first and then read back, so isFollow holds the state after
              // this tap.
              followingCache.toggleFollowing(followId);
              boolean isFollow = followingCache.isFollowing(followId);

              final TextView txtFollow = (TextView) v.getTag(R.id.txtFollow);
              final RippleView followBut = (RippleView) v.getTag(R.id.follow);
              final ProgressBar pbFollow = (ProgressBar) v.getTag(R.id.progressFollow);

              // A new drawable is loaded on each tap rather than reusing the cached field.
              GradientDrawable drawable_recommend_people_btn_n =
                  (GradientDrawable)
                      getContext().getResources().getDrawable(R.drawable.recommend_people_btn_n);
              if (isFollow == false) {

                // Unfollowing cancels any pending follow runnable stored on the progress bar, so a
                // follow delayed from a quick earlier tap cannot switch the row back to Following.
                Object pending = pbFollow.getTag(R.id.progressFollow);
                if (pending instanceof Runnable) {
                  pbFollow.removeCallbacks((Runnable) pending);
                }
                pbFollow.setVisibility(View.GONE);
                txtFollow.setText(R.string.profile_follow_lite);
                drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
                followBut.setBackground(drawable_recommend_people_btn_n);
                SkinManager.getInstance().setTextColor2(txtFollow, SkinAttribute.bgColor5);
                txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
              } else {
                txtFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                // Following shows the progress bar and the waiting text, then switches to the
                // Following style after 200 ms; the runnable is stored on the progress bar so an
                // unfollow can cancel it.
                pbFollow.setVisibility(View.VISIBLE);
                txtFollow.setText(R.string.profile_follow_wait_lite);
                drawable_recommend_people_btn_n.setStroke(0, SkinAttribute.imgColor2);
                drawable_recommend_people_btn_n.setColor(SkinAttribute.imgColor2);
                followBut.setBackground(drawable_recommend_people_btn_n);
                SkinManager.getInstance().setTextColor2(txtFollow, Color.WHITE);
                Runnable showFollowing =
                    new Runnable() {
                      @Override
                      public void run() {
                        Drawable drawable_recommend_people_btn =
                            getContext().getResources().getDrawable(R.drawable.more_bg_new);
                        pbFollow.setVisibility(View.GONE);
                        pbFollow.removeCallbacks(this);
                        followBut.setBackground(drawable_recommend_people_btn);
                        txtFollow.setText(R.string.profile_following);
                        SkinManager.getInstance()
                            .setTextColor2(
                                txtFollow,
                                getContext().getResources().getColor(R.color.color_999999));
                      }
                    };
                pbFollow.setTag(R.id.progressFollow, showFollowing);
                pbFollow.postDelayed(showFollowing, 200);
              }

              // The result is posted with this adapter's name as its message, so this adapter's
              // own observer ignores it.
              LiveEventBus.get("operation_profile_follow_or_not")
                  .post(new OperationResult(isFollow, "ArtistsBottomAdapter"));
            }
          }
        });
  }

  /**
   * Must be called with a lifecycle owner to receive follow changes made elsewhere. Posts with a
   * null message or with this adapter's name are skipped; any other post redraws every row so the
   * follow states are read again.
   */
  public void observeFollowLiveEvent(LifecycleOwner lifecycleOwner) {
    LiveEventBus.get("operation_profile_follow_or_not", OperationResult.class)
        .observe(
            lifecycleOwner,
            new Observer<OperationResult>() {
              @Override
              public void onChanged(OperationResult operationResult) {
                String message = operationResult.message;
                if (null != message
                    && !message.equals("ArtistsBottomAdapter"))
                  notifyDataSetChanged();
              }
            });
  }
}
