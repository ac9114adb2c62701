/*
 * Feeds a ViewPager carousel from a mixed list of Col, Banner, String and Integer items. Each page
 * is a RelativeLayout holding an image, an ad badge and a play icon, and pages that destroyItem
 * detached are reused. instantiateItem resolves the image source, reports a one-time ad render
 * event for Col items, binds the page, hands binding and clicks to the OnColItemListener, and
 * registers the page with the ExposureTracker. The tracker calls back onVisibilityChanged, which
 * sends ad impressions through AdEventReporter and other Col impressions as EVL events. Because
 * getItemPosition returns POSITION_NONE, each notifyDataSetChanged from setData rebuilds the
 * pages.
 */
package com.obrerel.kit.function;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.viewpager.widget.PagerAdapter;

import app.ads.AdEventReporter;
import app.evl.tracking.EvlTracker;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Banner;
import com.obrerel.model.Col;
import com.obrerel.model.Extend;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.trackpoint.ExposureTracker;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements ExposureTracker.VisibilityListener {
  /**
   * Holds the last container passed to instantiateItem.
   */
  ViewGroup container;
  /**
   * Page items of mixed types; setData clears and refills this same list object, so the list
   * handed to the constructor changes with it.
   */
  private List        dataList;
  private Context     context;
  private OnColItemListener listener;
  /**
   * Pool of detached pages: destroyItem appends, instantiateItem takes from the front, and each
   * entry keeps its children in the order image, ad icon, play icon, which both methods read by
   * index.
   */
  private List<RelativeLayout> recycledViews = new ArrayList<>();
  /**
   * Page most recently built or taken from the pool; reassigned on every instantiateItem call.
   */
  private RelativeLayout currentItemView ;

  /**
   * 曝光跟踪器，可见性变化时回调 {@link #onVisibilityChanged}
   */
  public ExposureTracker trackPointManager;

  /**
   * Pixel sizes converted once from dp in the constructor: 15, 18, 32, 11 and 6 dp in field order.
   */
  int sidePadding;
  int adIconSize;
  int largeSpacing;
  int playIconMargin;
  int itemSpacing;

  public BannerPagerAdapter(Context context, List dataList, OnColItemListener listener) {
    this.context = context;
    this.dataList = dataList;
    this.listener = listener;
    this.recycledViews = new ArrayList<>();
    this.trackPointManager = new ExposureTracker(null,true);
    // Registers this adapter as the listener, so exposures tracked in instantiateItem come back
    // through onVisibilityChanged.
    this.trackPointManager.setVisibilityListener(this);
    this.sidePadding = DensityUtils.dpToPx(context, 15f);
    this.adIconSize = DensityUtils.dpToPx(context, 18f);
    this.largeSpacing = DensityUtils.dpToPx(context, 32f);
    this.playIconMargin = DensityUtils.dpToPx(context, 11f);
    this.itemSpacing = DensityUtils.dpToPx(context, 6f);
  }

  /**
   * Sends one CLIENT_S ad event the first time a Col is rendered. The flag on the Col is set
   * before the event is built and sent, so later instantiateItem calls for the same object skip it
   * whatever happens afterwards. A Col with a null or empty track point array produces nothing.
   * The fields are read from the array by position, from 0 to 6.
   */
  private void reportAdRender(Col col) {
    if (col == null) return;
    if (col.isRenderReported()) return;
    String[] adPoint = col.getAdTrackPoint();
    if (adPoint == null || adPoint.length <= 0) return;
    col.setRenderReported(true);

    EvtData evlEvent = new EvtData();
    evlEvent.setSpaceName(adPoint[0]);
    evlEvent.setSpaceID(adPoint[1]);
    evlEvent.setTemplateID(adPoint[2]);
    evlEvent.setAdID(adPoint[3]);
    evlEvent.setGroupID(adPoint[4]);
    // A bid that does not parse as a float is left unset, and the event is still sent.
    try { evlEvent.setBid(Float.parseFloat(adPoint[5])); } catch (Exception ignore) {}
    evlEvent.setTrackId(adPoint[6]);
    evlEvent.setAdSource("BP");
    evlEvent.setNetworkType(AppUtils3.getNetworkType2());
    evlEvent.setNetworkState();

    EvlEvent event = new EvlEvent();
    event.setEvtCat("AD");
    event.setEvtTrigger("CLIENT_S");
    event.setEvtID(AdEventReporter.buildEvtId(adPoint[0], "CLIENT_S"));
    event.setEvtData(evlEvent);
    EvlTracker.getInstance().sendEvent(event);
  }

  /**
   * Maps an item to the source onItemBind receives. A Col passes its ad image ID, a Banner its
   * source ID and a String itself through ItemCache.buildMediaUrl. An Integer becomes its decimal
   * string, for example 42 becomes "42", and any other type yields null.
   */
  private Object resolveImageUrl(int position) {
    Object imageUrl = dataList.get(position);
    if (imageUrl instanceof Col) {
      Col col = (Col) imageUrl;
      imageUrl = ItemCache.getInstance().buildMediaUrl(col.getAdImgID());
    } else if (imageUrl instanceof Banner) {
      Banner banner = (Banner) imageUrl;
      imageUrl = ItemCache.getInstance().buildMediaUrl(banner.getSourceID());
    } else if (imageUrl instanceof String) {
      imageUrl = ItemCache.getInstance().buildMediaUrl(imageUrl.toString());
    } else if (imageUrl instanceof Integer) {
      imageUrl = imageUrl.toString();
    } else {
      imageUrl = null;
    }
    return imageUrl;
  }

  /**
   * Replaces the contents in place; since getItemPosition returns POSITION_NONE, the notify causes
   * existing pages to be destroyed and recreated with the new items.
   */
  public void setData(List data) {
    dataList.clear();
    dataList.addAll(data);
    notifyDataSetChanged();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Detaches the page, clears the bitmap of its image (child 0) and pools it for the next
    // instantiateItem.
    RelativeLayout convertView = (RelativeLayout) object;
    if (convertView != null) {
      ImageView img = (ImageView) convertView.getChildAt(0);
      img.setImageBitmap(null);
      container.removeView(convertView);
      recycledViews.add(convertView);
    }
  }

  @Override
  public int getCount() {
    return dataList.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    return view == o;
  }

  @Override
  public int getItemPosition(Object object) {
    // Makes the pager treat every existing page as gone on notifyDataSetChanged, so pages are
    // recreated rather than kept at their old positions.
    return POSITION_NONE;
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    this.container = container;
    // With an empty list no page is built and null is returned.
    if (dataList.size() == 0) {
      return null;
    }

    Object imageUrl = resolveImageUrl(position);
    boolean isAd = false;
    if (dataList.get(position) instanceof Col) {
      Col colData = (Col) dataList.get(position);
      isAd = colData.getColType() == Col.COL_TYPE_AD;
      // Called on every instantiation; reportAdRender itself drops repeats through the flag on the
      // Col.
      reportAdRender(colData);
    }
    final ImageView img;
    
    final ImageView adIcon;
    final RoundImageView playImage;
    
    // Padding is chosen only when a page is created: 6 dp on each side for Integer items, 15 dp
    // for the others.
    if(recycledViews.isEmpty()){
      currentItemView = new RelativeLayout(context);
      if (dataList.get(position) instanceof Integer) {
        currentItemView.setPadding(itemSpacing, 0, itemSpacing, 0);
      } else {
        currentItemView.setPadding(sidePadding, 0, sidePadding, 0);
      }
      LayoutParams rootLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      currentItemView.setLayoutParams(rootLp);

      img = new RoundImageView(context);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      img.setLayoutParams(lp);
      
      adIcon = new ImageView(context);
      adIcon.setScaleType(ImageView.ScaleType.FIT_XY);

      adIcon.setImageResource(R.drawable.icon_ad);
      // Ad badge is adIconSize wide and sidePadding high, that is 18 dp by 15 dp, pinned to the
      // top left.
      LayoutParams adParams = new LayoutParams(adIconSize, sidePadding);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      adIcon.setLayoutParams(adParams);
      
      playImage = new RoundImageView(context);
      playImage.setImageResource(R.drawable.musichome_slide_play);
      playImage.setRoundType(1);
      LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      lp2.rightMargin = playIconMargin;
      lp2.bottomMargin = itemSpacing;
      playImage.setLayoutParams(lp2);

      // This child order (image, ad icon, play icon) is what the recycled branch below and
      // destroyItem rely on when they use getChildAt.
      currentItemView.addView(img);
      currentItemView.addView(adIcon);
      currentItemView.addView(playImage);
      
    }else{
      currentItemView = recycledViews.remove(0);
      img = (ImageView) currentItemView.getChildAt(0);
      adIcon = (ImageView) currentItemView.getChildAt(1);
      playImage = (RoundImageView) currentItemView.getChildAt(2);
    }
    Col col = null;
    if (dataList.get(position) instanceof Col) {
      col = (Col) dataList.get(position);
      // Play icon shows for Col types 5 and 1. Type 3 is first hidden and then shown only when its
      // Extend JSON parses with item type "AD". Non-Col items always hide it.
      if (col.getColType() == 5 || col.getColType() == 1) {
        playImage.setVisibility(View.VISIBLE);

      } else {
        playImage.setVisibility(View.GONE);

      }
      if (col.getColType() == 3) {
        Extend extend = Extend.fromJson(col.getExtend());
        if (extend != null) {
          if ("AD".equals(extend.getItemType())) {
            playImage.setVisibility(View.VISIBLE);
          }
        }
      }
    }else {
      playImage.setVisibility(View.GONE);
    }
    // Both the page and its image carry the position as their tag.
    currentItemView.setTag(position);
    img.setTag(position);
    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // The click handler captures position and rechecks the list size at click time, because
    // setData may have shrunk the list after binding; a null listener ignores the click.
    img.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dataList==null||dataList.size()<=position){
          return;
        }
        if (listener == null) {
          return;
        }
        listener.onItemClick(dataList.get(position), position, v);
      }
    });
    container.addView(currentItemView);
    if (isAd){
      adIcon.setVisibility(View.VISIBLE);
    }else{
      adIcon.setVisibility(View.GONE);
    }

    // Passes the resolved source, the Col (null for other item types), the image view and the play
    // icon to the listener for binding.
    listener.onItemBind(imageUrl, col, img, playImage);
    Object  item = dataList.get(position);
    // Registers the page under its position and item; visibility changes for it later arrive in
    // onVisibilityChanged.
    trackPointManager.trackExposure(currentItemView,position,item, 0);
    return currentItemView;
  }

  /**
   * Reports impressions for the given items: ad items through the ad reporter, others as EVL impress events
   */
  @Override
  public void onVisibilityChanged(List<VisibilityInfo> visibleViews, boolean isDestroy) {
    for(VisibilityInfo visibilityInfo : visibleViews){
      Object  item = visibilityInfo.getData();
      // Only Col items report; Banner, String and Integer items are skipped.
      if (!(item instanceof Col)) {
        continue;
      }
      Col col  = (Col) item;

      String[] adPoint = col.getAdTrackPoint();
      // A Col with a non-empty track point array is reported only as an ad impression.
      if (adPoint != null && adPoint.length > 0) {
        AdEventReporter.reportBpImpress(adPoint, null);
        continue;
      }
      // 非广告项走 EVL 曝光
      EvtData data = new EvtData();
      data.setNetworkState();

      // An exID made of exactly two underscore-separated parts reports only the first part as item
      // ID, with no item type. For example, "123_abc" reports "123". Other exIDs such as "a_b_c"
      // or "123_" (split drops the trailing empty part) use the Col's own item ID and bean type.
      if (col.getExID() != null && col.getExID().length() > 0 && col.getExID().split("_").length == 2) {
        String[] exIDs = col.getExID().split("_");
        if (exIDs.length == 2) {
          data.setColID(null);
          data.setItemID(exIDs[0]);
        }
      } else {
        data.setItemID(col.getItemID());
        data.setItemType(col.getBeanType());
      }
      data.setRcmdEngine(col.getRcmdEngine());
      data.setRcmdEngineVersion(col.getRcmdEngineVersion());
      EvlEvent evlEvent = EvlEventFactory.buildItemImpressEvent("MH_TRENDING_CAT_Slides_IMPRESS",data);
      EvlTracker.getInstance().sendEvent(evlEvent);
    }
  }

  /**
   * Only forwards to the tracker's release method, and does nothing when the tracker is null.
   */
  public void resumeTracking() {
    if (trackPointManager != null) {
      trackPointManager.release();
    }
  }

  /**
   * Forwards the flag to the tracker's resetReported.
   */
  public void setTrackingEnabled(boolean visible) {
    if (trackPointManager != null) {
      trackPointManager.resetReported(visible);
    }
  }

}
