/*
 * Base adapter that reports item clicks and item impressions for analytics. initTrackPointData
 * binds the shared click listener and creates one ExposureTracker; until it runs, the exposure
 * methods do nothing. Subclasses register rows through convertAddShowView, and the tracker calls
 * back onVisibilityChanged with the visible entries. That method picks the ids and names to report
 * from each data object's class name and passes them to addTrackPointArrayData. There an EvlEvent
 * is built whose id joins modelName and groupName with "_IMPRESS", and it is sent through
 * EvlTracker unless its id is filtered out.
 */
package com.obrerel.util.trackpoint;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.media.PlaySourceUtil;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Comment;
import com.obrerel.model.Genre;
import com.obrerel.model.Item;
import com.obrerel.model.ItemIcon;
import com.obrerel.model.LibFavourites;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.model.OfflineShowInfo;
import com.obrerel.model.People;
import com.obrerel.model.RecommendInfo;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.model.net.TrendingWhatNewColBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;

import app.evl.tracking.EvlTracker;

import java.util.List;

public class TrackPointAdapter<O> extends BaseCommonAdapter<O> implements ExposureTracker.VisibilityListener {

  /**
   * Null until initTrackPointData runs and again after clearTrackPointAllViewsData; every method
   * that uses it checks for null first.
   */
  public ExposureTracker mVisibilityTracker;
  /**
   * These three start as the text "null", not a null reference, and this class only stores and
   * returns them.
   */
  private String srModel = "null";
  private String srList = "null";
  private String srKeyword = "null";
  /**
   * Simple class name compared in isTrackPointListener, set in the constructor.
   */
  private String listenerName = "";
  /**
   * One field shared by all rows: each wrapped click stores its own listener here just before
   * reporting, so the forward below reaches the clicked row's listener.
   */
  private View.OnClickListener parentListener = null;
  /**
   * Shared click listener: super.onClick does the click reporting, then the click goes on to
   * whatever parentListener holds at that moment.
   */
  private TrackPointClickListener trackPointListener = new TrackPointClickListener() {
    @Override
    public void onClick(View v) {
      super.onClick(v);
      if (parentListener != null) parentListener.onClick(v);
    }
  };
  /**
   * Used as the first part of every impression event id, so it must be set before impressions
   * arrive.
   */
  public String modelName = "";
  public String groupName = "";
  /**
   * Becomes the keyword field; when it contains "_" and the item has an alpha key, that key is
   * appended (see addTrackPointArrayData).
   */
  public String extendArgs = null;
  public String tabName = null;
  /**
   * Never assigned in this class; when a caller sets it to a non-empty value it is sent as the
   * column group id.
   */
  public String groupId = null;
  private boolean isInHeaderOrFooter; //视图是否是header或footer
  private TrackExtraBean trackExtraBean;

  /**
   * Only LASTPLAYED is compared here, against the bean type in addTrackPointArrayData; these
   * fields are public and not final.
   */
  public static String LASTPLAYED = "LastPlayed";
  public static String RECENTPLAYED = "RECENTPLAYED";
  public static String MOSTPLAYED = "MOSTPLAYED";
  public static String LIBRARY = "LIBRARY";
  public static String FAVOURIT = "FAVOURIT";
  public static String LOCAL = "LOCAL";

  public TrackPointAdapter(int layoutResId, List<O> data) {
    super(layoutResId, data);
    this.listenerName = TrackPointClickListener.class.getSimpleName();
  }

  /**
   * Returns true for every id, so each impression event has its network state set.
   */
  public static boolean isNetWork(String evtId) {
    return true;
  }

  /**
   * Ids starting with VIDEOS, VIDEODETAIL or ARTISTRANK are built but not sent, e.g.
   * "VIDEOS_TOP_IMPRESS".
   */
  private boolean isReportEvent(String evtId) {
    if (evtId.startsWith("VIDEOS") || evtId.startsWith("VIDEODETAIL") ||
            evtId.startsWith("ARTISTRANK")) {
      return false;
    }
    return true;
  }

  /**
   * Matches only when the listener's direct superclass is TrackPointClickListener, such as an
   * anonymous subclass; an instance of TrackPointClickListener itself does not match. The listener
   * must not be null.
   */
  private boolean isTrackPointListener(View.OnClickListener listener) {
    return listener.getClass().getSuperclass().getSimpleName().equals(listenerName);
  }

  /**
   * 设置TrackPoint 数据埋点collection 上报上传
   *
   * @param recyclerView trackpoint监听父容器，RecyclerView
   */
  public void initTrackPointData(RecyclerView recyclerView, String modelName, String groupName, boolean isVideo) {
    /* 点击上报数据于此模块 */
    trackPointListener.bind(recyclerView, modelName, groupName, "COL");
    // Always binds the click listener with "COL" and stores the names for impressions. The tracker
    // is created only on the first call, so later calls change the names but keep the first
    // isVideo flag.
    this.modelName = modelName;
    this.groupName = groupName;
    if (mVisibilityTracker == null) {
      mVisibilityTracker = new ExposureTracker(recyclerView, this, isVideo);
      mVisibilityTracker.setVisibilityListener(this);
    }
  }

  public void initTrackPointData(RecyclerView recyclerView, String modelName, String groupName, String extendArgs, boolean isVideo) {
    // Set before delegating; the four-argument form never resets it, so a value from an earlier
    // call remains.
    this.extendArgs = extendArgs;
    initTrackPointData(recyclerView, modelName, groupName, isVideo);
  }

  public void initTrackPointData(RecyclerView recyclerView, String modelName, String groupName, String extendArgs, String tabName, boolean isVideo) {
    this.extendArgs = extendArgs;
    // Passed as the tab name on every impression event built after this call.
    this.tabName = tabName;
    initTrackPointData(recyclerView, modelName, groupName, isVideo);
  }

  public TrackPointClickListener getTrackPointListener() {
    return trackPointListener;
  }

  public String getClickSrModel() {
    return srModel;
  }

  public void setClickSrModel(String srModel) {
    this.srModel = srModel;
  }

  public String getClickSrList() {
    return srList;
  }

  public void setClickSrList(String srList) {
    this.srList = srList;
  }

  public String getClickSrKeyword() {
    return srKeyword;
  }

  public void setClickSrKeyword(String srKeyword) {
    this.srKeyword = srKeyword;
  }

  public void setClickTrackPoint(String srModel, String srList, String srKeyword) {
    this.srModel = srModel;
    this.srList = srList;
    this.srKeyword = srKeyword;
  }

  /**
   * A TrackPointClickListener subclass receives the adapter listener's state through copyFrom and
   * is attached directly. Any other listener is wrapped so that a click first stores it in
   * parentListener and then runs the shared listener, which reports and forwards.
   */
  public void setOnTrackPointListener(View view, O item, View.OnClickListener listener) {
    if (isTrackPointListener(listener)) {
      this.parentListener = null;
      TrackPointClickListener listenerTemp = (TrackPointClickListener) listener;
      listenerTemp.copyFrom(trackPointListener);
      view.setOnClickListener(listener);
    } else {
      this.parentListener = listener;
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Needed because later rows overwrite the shared field during binding; without this
          // reset a click could reach another row's listener.
          parentListener = listener;
          trackPointListener.onClick(v);
        }
      });
    }
  }

  @Override
  protected void convert(BaseViewHolderEx helper, O item) {
  }

  /**
   * 重置 RecyclerView 的曝光上报状态
   */
  public void resetTrackView(boolean enable) {
    // Only has an effect after initTrackPointData.
    if (mVisibilityTracker != null) mVisibilityTracker.resetReported(enable);
  }

  /**
   * 清除所有 RecyclerView 数据上传埋点
   */
  public void clearTrackPointAllViewsData() {
    // After release the tracker is dropped, so exposure calls do nothing until initTrackPointData
    // runs again.
    if (mVisibilityTracker != null) mVisibilityTracker.release();
    mVisibilityTracker = null;
  }

  /**
   * 增加显示View埋点
   */
  public void convertAddShowView(final View itemView, int adapterPosition,
                                 Object model) {
    if (mVisibilityTracker != null) {
      // Registers the whole row with the tracker, which later reports it through
      // onVisibilityChanged when it becomes visible.
      mVisibilityTracker.trackExposure(itemView, adapterPosition, model, 0);
    }
  }

  /**
   * 增加显示View埋点
   */
  public void convertAddShowView(final View itemView, int adapterPosition,
                                 Object model, int itemIndex) {
    if (mVisibilityTracker != null) {
      // Variant for rows holding several items, where itemIndex marks the item's place inside the
      // row.
      mVisibilityTracker.trackItem(itemView, adapterPosition, model, itemIndex, 0);
    }
  }

  @Override
  public void onVisibilityChanged(List<VisibilityInfo> visibles, boolean isVideo) {
    // Entries without a root view or data are skipped. The data type is matched by exact simple
    // class name, so a subclass with its own name falls through every branch and reports nothing.
    for (VisibilityInfo info : visibles) {
      if (info.getRootView() == null) continue;
      Object data = info.getData();
      if (data == null) {
        continue;
      }

      String dataName = data.getClass().getSimpleName();

      if (Col.class.getSimpleName().equals(dataName)
              || ColDetail.class.getSimpleName().equals(dataName)
              || TrendingWhatNewColBean.class.getSimpleName().equals(dataName)) {
        Col col = (Col) data;

        // Columns with type 8 or -1 produce no impression.
        if (col.getColType() == 8 || col.getColType() == -1) {
          continue;
        }
        String itemId = col.getItemID();
        String beanType = col.getBeanType();
        // String concatenation turns the afid into text, e.g. 42 becomes "42".
        String afid = col.getAfid() + "";
        String userName = col.getUserName();

        addTrackPointArrayData(col.getAlphaKey(), itemId, beanType, modelName, groupName,
                col.getRcmdEngine(), col.getRcmdEngineVersion(), null, null, afid, userName,
                col.getName());
      } else if (Comment.class.getSimpleName().equals(dataName)) {
        Comment comment = (Comment) data;

        addTrackPointArrayData(null, null, null, modelName, groupName, null, null,
                null, null, null, null,
                comment.getName());
      } else if (OfflineColsInfo.class.getSimpleName().equals(dataName)) {
        OfflineColsInfo col = (OfflineColsInfo) data;
        // Group type 2 reports no bean type; the event is still sent in the default ITEM category,
        // with a null item type.
        String beanType = col.getGroupType() == 2 ? null : "COL";
        addTrackPointArrayData(null, col.getColID(), beanType, modelName, groupName,
                col.getRcmdEngine(), col.getRcmdEngineVersion(), null, null, null, null, null);
      } else if (OfflineShowInfo.class.getSimpleName().equals(dataName)) {
        OfflineShowInfo show = (OfflineShowInfo) data;
        addTrackPointArrayData(null, show.getShowID(), "SHOW", modelName, groupName,
                show.getRcmdEngine(), show.getRcmdEngineVersion(), null, null, null, null,
                show.getShowTitle());
      } else if (ShowDTO.class.getSimpleName().equals(dataName)) {
        ShowDTO show = (ShowDTO) data;
        addTrackPointArrayData(null, show.getItemID(), show.getBeanType(), modelName, groupName,
                show.getRcmdEngine(), show.getRcmdEngineVersion(), null, null, null, null,
                show.getTitle());
      } else if (Episode.class.getSimpleName().equals(dataName)) {
        Episode episode = (Episode) data;
        addTrackPointArrayData(null, episode.getItemID(), episode.getBeanType(), modelName, groupName,
                episode.getRcmdEngine(), episode.getRcmdEngineVersion(), null, null, null, null,
                episode.getTitle());
      } else if (MusicFile.class.getSimpleName().equals(dataName)) {
        MusicFile musicFile = (MusicFile) data;
        // Local play sources give the title and artist, and the title is also passed as the name;
        // other sources give nulls for both.
        String[] lpInfo = getMusicType(musicFile);
        String itemId = musicFile.getItemID();
        String beanType = musicFile.getBeanType();
        addTrackPointArrayData(null, itemId, beanType, modelName, groupName,
                musicFile.getRcmdEngine(), musicFile.getRcmdEngineVersion(),
                lpInfo[0], lpInfo[1], null, null, lpInfo[0]);
      } else if (Music.class.getSimpleName().equals(dataName)) {
        Music music = (Music) data;
        String itemId = music.getItemID();
        String beanType = music.getBeanType();
        addTrackPointArrayData(null, itemId, beanType, modelName, groupName,
                music.getRcmdEngine(), music.getRcmdEngineVersion(), null, null, null, null,
                music.getName());
      } else if (LibFavourites.class.getSimpleName().equals(dataName)) {
        LibFavourites lf = (LibFavourites) data;
        // The item type serves as both the bean type and the reported name.
        addTrackPointArrayData(null, lf.getNameId() + "", lf.getItemType(), modelName, groupName,
                null, null, null, null, null, null, lf.getItemType());
      } else if (Video.class.getSimpleName().equals(dataName)) {
        Video video = (Video) data;
        String itemId = video.getItemID();
        String beanType = video.getBeanType();
        addTrackPointArrayData(null, itemId, beanType, modelName, groupName,
                video.getRcmdEngine(), video.getRcmdEngineVersion(),
                null, null, null, null, video.getName());
      } else if (VideoFile.class.getSimpleName().equals(dataName)) {
        VideoFile video = (VideoFile) data;
        String itemId = video.getItemID();
        String beanType = video.getBeanType();
        addTrackPointArrayData(null, itemId, beanType, modelName, groupName,
                video.getRcmdEngine(), video.getRcmdEngineVersion(),
                null, null, null, null, video.getName());
      } else if (Message.class.getSimpleName().equals(dataName)) {
        Message msg = (Message) data;
        Col col = msg.getCol();
        Music music = msg.getMusic();
        Video video = msg.getVideo();
        // Only the first non-null of col, music and video is reported, with the message id
        // attached. The col and music cases pass a null groupName, so their id is just modelName
        // plus "_IMPRESS".
        if (col != null) {
          String itemId = col.getItemID();
          String beanType = col.getBeanType();
          addTrackPointArrayData(col.getAlphaKey(), itemId, beanType, modelName, null,
                  col.getRcmdEngine(), col.getRcmdEngineVersion(), null, null, null, null,
                  col.getName(), msg.getMsgID() + "");

        } else if (music != null) {
          String itemId = music.getItemID();
          addTrackPointArrayData(null, itemId, music.getBeanType(), modelName, null,
                  music.getRcmdEngine(), music.getRcmdEngineVersion(),
                  null, null, null, null,
                  music.getName(), msg.getMsgID() + "");
        } else if (video != null) {
          String itemId = video.getItemID();
          String beanType = video.getBeanType();
          addTrackPointArrayData(null, itemId, beanType, modelName, groupName,
                  video.getRcmdEngine(), video.getRcmdEngineVersion(),
                  null, null, null, null,
                  video.getName(), msg.getMsgID() + "");
        }
      } else if (ItemIcon.class.getSimpleName().equals(dataName)) {
        ItemIcon itemIcon = (ItemIcon) data;
        // The icon name takes the group name's place, so the event id becomes
        // modelName_iconName_IMPRESS, in category ACT.
        addTrackPointArrayData(null, null, "ACT", modelName, itemIcon.getName(), null, null,
                null, null, null, null, null);
      } else if (Genre.class.getSimpleName().equals(dataName)) {
        Genre genre = (Genre) data;
        // The category text is used both as the group name in the event id and as the category
        // name; the id is sent as the category id.
        addTrackPointArrayData(null, genre.getCategoryID() + "", "GENRE", modelName,
                genre.getCategory(), null, null, null,
                null, null, null, genre.getCategory());
      } else if (RecommendInfo.class.getSimpleName().equals(dataName)) {
        RecommendInfo recommend = (RecommendInfo) data;
        // Built and sent directly rather than through addTrackPointArrayData, so its event id is
        // modelName alone, with no "_IMPRESS" suffix and no filter.
        EvlEvent event = new EvlEvent();
        EvtData data1 = new EvtData();
        data1.setAfid(recommend.getAfid() + "");
        data1.setUserName(recommend.getUserName());
        data1.setRcmdEngine(recommend.getRcmdEngine());
        data1.setRcmdEngineVersion(recommend.getRcmdEngineVersion());
        event.setEvtID(modelName);
        event.setEvtCat("USER");
        event.setEvtTrigger("IMPRESS");
        event.setEvtData(data1);

        EvlTracker.getInstance().sendEvent(event);
      } else if (Item.class.getSimpleName().equals(dataName)) {
        Col col = (Col) data;
        addTrackPointArrayData(col.getAlphaKey(), col.getItemID(), col.getBeanType(), modelName,
                groupName, col.getRcmdEngine(), col.getRcmdEngineVersion(),
                null, null, null, null,
                col.getName());
      } else if (People.class.getSimpleName().equals(dataName)) {
        People people = (People) data;
        String afid = people.getAfid() + "";
        String userName = "";
        // The user name may contain HTML, so it is reduced to plain text; an empty name is sent as
        // "".
        if (!TextUtils.isEmpty(people.getUserName())) {
          String realTitle = Html.fromHtml(people.getUserName()).toString();
          userName = realTitle;
        }
        String beanType = "USER";
        addTrackPointArrayData(null, null, beanType, modelName, groupName,
                null, null, null,
                null, afid, userName, null);
      }
    }
  }

  /**
   * Returns {title, artist}. The title falls back to the file name when the meta title is empty.
   * Both stay null unless the play type is "lp", and the artist stays null when it is empty.
   */
  private String[] getMusicType(MusicFile musicFile) {
    String[] data = {null, null};
    String localType = PlaySourceUtil.getPlayType(musicFile);
    if("lp".equals(localType)) {
      String name = musicFile.getMetaTitle();
      if (TextUtils.isEmpty(name)) {
        name = musicFile.getName();
      }
      data[0] = name;
      String artist = musicFile.getArtist();
      if (!TextUtils.isEmpty(artist)) {
        data[1] = artist;
      }
    }
    return data;
  }

  /**
   * 增加recyclerView 的 Item埋点数据
   */
  private void addTrackPointArrayData(String alphakey, String itemId, String beanType, String modelName, String groupName,
                                      String rcmdEngine, String rcmdEngineVersion,
                                      String localItemName, String localItemArtist,
                                      String afid, String userName, String name) {
    // Same as the full form with no message id.
    addTrackPointArrayData(alphakey, itemId, beanType, modelName, groupName,
            rcmdEngine, rcmdEngineVersion, localItemName, localItemArtist, afid, userName, name, null);
  }

  private void addTrackPointArrayData(String alphaKey, String itemId, String beanType, String
          modelName, String groupName, String rcmdEngine, String rcmdEngineVersion, String localItemName,
                                      String localItemArtist, String afid, String userName, String name, String msgId) {
    EvlEvent event = new EvlEvent();
    EvtData data = new EvtData();
    data.setMsgID(msgId);
    // Left unset when groupId is null or empty.
    if (!TextUtils.isEmpty(groupId)) data.setColGrpID(groupId);
    // The bean type picks the event category and which id field is filled: GENRE, TOPIC, USER,
    // ACT, POINT for PRODUCT, and ITEM for LASTPLAYED and anything else, including null.
    if ("GENRE".equals(beanType)) {
      event.setEvtCat("GENRE");
      data.setCategoryID(itemId);
      data.setCategory(name);
    } else if ("TOPIC".equals(beanType)) {
      event.setEvtCat("TOPIC");
      data.setTopicID(itemId);
      data.setTitle(name);
    } else if ("USER".equals(beanType)) {
      event.setEvtCat("USER");
    } else if ("PRODUCT".equals(beanType)) {
      event.setEvtCat("POINT");
      data.setEvtID("PRODUCT_IMPRESS");
      data.setProductID(itemId);
      data.setName(name);
    } else if (LASTPLAYED.equals(beanType)) {
      event.setEvtCat("ITEM");
      data.setItemID(itemId);
      data.setItemType(beanType);
      data.setLocalItemName(LASTPLAYED);
    } else if ("ACT".equals(beanType)) {
      event.setEvtCat("ACT");
      data.setItemID(itemId);
      data.setItemType(beanType);
    } else {
      event.setEvtCat("ITEM");
      data.setItemID(itemId);
      data.setItemType(beanType);
    }
    // Examples: "HOME" and "NEW" give "HOME_NEW_IMPRESS"; an empty model with "NEW" gives
    // "NEW_IMPRESS"; both empty give "_IMPRESS".
    String evtId = "";
    if (!TextUtils.isEmpty(modelName)) evtId += modelName;
    if (!TextUtils.isEmpty(modelName) && !TextUtils.isEmpty(groupName)) {
      evtId = evtId + "_" + groupName;
    } else if (!TextUtils.isEmpty(groupName)) {
      evtId += groupName;
    }

    evtId += "_IMPRESS";
    if (isNetWork(evtId)) {
      data.setNetworkState();
    }
    event.setEvtID(evtId);
    event.setEvtTrigger("IMPRESS");
    // With extendArgs "SEARCH_song" and alpha key "A" the keyword is "SEARCH_song_A"; without an
    // alpha key or without "_" in extendArgs it is extendArgs unchanged, possibly null.
    if ((!TextUtils.isEmpty(alphaKey)) && (!TextUtils.isEmpty(extendArgs) && extendArgs.contains("_"))) {
      data.setKeyword(extendArgs + "_" + alphaKey);
    } else {
      data.setKeyword(extendArgs);
    }
    data.setTabName(tabName);
    data.setAfid(afid);
    data.setUserName(userName);
    data.setLocalItemName(localItemName);
    data.setLocalItemArtist(localItemArtist);
    data.setRcmdEngine(rcmdEngine);
    data.setRcmdEngineVersion(rcmdEngineVersion);
    // Extra content fields are added only after setTrackExtraBean has been given a value.
    if (trackExtraBean != null) {
      data.setContentType(trackExtraBean.getContentType());
      data.setContentName(trackExtraBean.getContentName());
      data.setContentId(trackExtraBean.getContentId());
      data.setLabel(trackExtraBean.getLabel());
    }
    event.setEvtData(data);
    // 不需要上报的数据过滤
    if (isReportEvent(evtId)) {
      EvlTracker.getInstance().sendEvent(event);
    }
  }

  public boolean isInHeaderOrFooter() {
    // Only stored and returned here.
    return isInHeaderOrFooter;
  }

  public void setInHeaderOrFooter(boolean inHeaderOrFooter) {
    isInHeaderOrFooter = inHeaderOrFooter;
  }

  /**
   * Both limit setters act only on an existing tracker, so they must follow initTrackPointData and
   * are lost after clearTrackPointAllViewsData.
   */
  public void setTrackPointNoLimit() {
    if (mVisibilityTracker != null) {
      mVisibilityTracker.setMaxItemsUnlimited();
    }
  }

  public void setTrackPointMaxLinkSize(int maxLinkSize) {
    if (mVisibilityTracker != null) {
      mVisibilityTracker.setMaxItems(maxLinkSize);
    }
  }

  public void checkVisibility(boolean isVideo) {
    // Asks the tracker to check visibility now, which can lead to onVisibilityChanged.
    if (mVisibilityTracker != null) mVisibilityTracker.triggerCheck(isVideo);
  }

  public void setTrackExtraBean(TrackExtraBean trackExtraBean) {
    this.trackExtraBean = trackExtraBean;
  }

  public TrackExtraBean getTrackExtraBean() {
    return trackExtraBean;
  }
}
