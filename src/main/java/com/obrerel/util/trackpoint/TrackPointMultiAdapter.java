/*
 * A multi-item list adapter that sends impression events for items as they become visible.
 * initTrackPointData stores the model and group names and creates an ExposureTracker over the
 * RecyclerView, which later calls onVisibilityChanged with the visible entries. Each entry's data
 * object is matched by its simple class name and its fields are pulled out. addTrackPointArrayData
 * then builds an EvlEvent with EvtData and sends it through EvlTracker. groupName and groupId are
 * shared state, and the ColEntity branch rewrites them for every later event.
 */
package com.obrerel.util.trackpoint;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.evl.tracking.EvlTracker;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.media.PlaySourceUtil;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.ColEntity;
import com.obrerel.model.Comment;
import com.obrerel.model.Genre;
import com.obrerel.model.LibFavourites;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.model.OfflineShowInfo;
import com.obrerel.model.People;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.model.net.TrendingWhatNewColBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class TrackPointMultiAdapter<O extends MultiItemEntity> extends BaseMultiItemQuickAdapter<O, BaseViewHolderEx> implements ExposureTracker.VisibilityListener {
    /**
     * Null until initTrackPointData runs, and null again after clearTrackPointAllViewsData. Every
     * method here checks it first, so tracking calls outside that window do nothing.
     */
    public ExposureTracker mVisibilityTracker;
    public String modelName = "";
    public String groupName = "";
    /**
     * Sent as the keyword of every event; only the five-argument initTrackPointData sets it.
     */
    public String extendArgs = null;
    /**
     * When non-empty it goes out as colGrpID on every event; the ColEntity branch may replace it.
     */
    public String groupId = null;
    private boolean isInHeaderOrFooter;
    /**
     * When set, its content type, name, id and label are copied onto every event.
     */
    private TrackExtraBean trackExtraBean;


    public TrackPointMultiAdapter(List<O> list) {
        super(list);
    }


    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibilityInfos, boolean isScrolled) {
        for (VisibilityInfo vInfo : visibilityInfos) {
            // Entries without a root view are skipped; entries without data send nothing.
            if (vInfo.getRootView() == null) {
                continue;
            }

            Object obj = vInfo.getData();
            if (obj == null) {
                new StringBuilder().append(":vInfo.mRootView.getTag()==null or people data, gname:").append(groupName);
                continue;
            }

            // Matching by simple name rather than instanceof means a class with any other simple
            // name falls through every branch and sends nothing. Col, ColDetail and
            // TrendingWhatNewColBean all take the Col path.
            String objClassName = obj.getClass().getSimpleName();
            if (Col.class.getSimpleName().equals(objClassName) || ColDetail.class.getSimpleName().equals(objClassName) || TrendingWhatNewColBean.class.getSimpleName().equals(objClassName)) {
                handleColItem((Col) obj);
            } else if (ColEntity.class.getSimpleName().equals(objClassName)) {
                ColEntity col = (ColEntity) obj;
                // This overwrites the adapter's groupName field for all later items and calls. For
                // example, groupName "HOME_MORE" with col.name "Hits" becomes "Hits_MORE", while
                // groupName "HOME" becomes "Hits".
                if (groupName != null && groupName.contains("MORE")) {
                    groupName = col.name + "_MORE";
                } else {
                    groupName = col.name;
                }
                // An empty colGrpID keeps whatever groupId was set before.
                if (!TextUtils.isEmpty(col.colGrpID)) {
                    groupId = col.colGrpID;
                }
                // The list wins whenever it is non-null, even when empty; the single col is used
                // only when the list is null.
                List<Col> colsList = col.colsList;
                if (colsList != null) {
                    for (Col col_ : colsList) {
                        handleColItem(col_);
                    }
                } else {
                    if (col.col != null) {
                        handleColItem(col.col);
                    }
                }
            } else if (Comment.class.getSimpleName().equals(objClassName)) {
                Comment comment = (Comment) obj;
                // With a null item type the event falls into the ITEM category and carries only
                // the comment name.
                addTrackPointArrayData(null, null, null, modelName, groupName, null, null, null, null, null, null, comment.getName());
            } else if (OfflineColsInfo.class.getSimpleName().equals(objClassName)) {
                OfflineColsInfo col = (OfflineColsInfo) obj;
                // Group type 2 sends no item type and any other value sends "COL". The artist is
                // filled with the name only for group type 0, so type 0 reports the name twice.
                String itemType = (col.getGroupType() == 2) ? null : "COL";
                String localName = col.getName();
                String localArtist = (col.getGroupType() == 0) ? col.getName() : null;
                addTrackPointArrayData(null, col.getColID(), itemType, modelName, groupName, col.getRcmdEngine(), col.getRcmdEngineVersion(), localName, localArtist, null, null, localName);
            } else if (OfflineShowInfo.class.getSimpleName().equals(objClassName)) {
                OfflineShowInfo showInfo = (OfflineShowInfo) obj;
                addTrackPointArrayData(null, showInfo.getShowID(), "SHOW", modelName, groupName, showInfo.getRcmdEngine(), showInfo.getRcmdEngineVersion(), null, null, null, null, showInfo.getShowTitle());
            } else if (ShowDTO.class.getSimpleName().equals(objClassName)) {
                ShowDTO showInfo = (ShowDTO) obj;
                addTrackPointArrayData(null, showInfo.getItemID(), showInfo.getBeanType(), modelName, groupName, showInfo.getRcmdEngine(), showInfo.getRcmdEngineVersion(), null, null, null, null, showInfo.getTitle());
            } else if (Episode.class.getSimpleName().equals(objClassName)) {
                Episode episode = (Episode) obj;
                addTrackPointArrayData(null, episode.getItemID(), episode.getBeanType(), modelName, groupName, episode.getRcmdEngine(), episode.getRcmdEngineVersion(), null, null, null, null, episode.getTitle());
            } else if (MusicFile.class.getSimpleName().equals(objClassName)) {
                MusicFile musicFile = (MusicFile) obj;
                // Holds the local name and artist, both null unless the play type is "lp".
                String[] mType = getMusicType(musicFile);
                addTrackPointArrayData(null, musicFile.getItemID(), musicFile.getBeanType(), modelName, groupName, musicFile.getRcmdEngine(), musicFile.getRcmdEngineVersion(), mType[0], mType[1], null, null, mType[0]);
            } else if (Music.class.getSimpleName().equals(objClassName)) {
                Music music = (Music) obj;
                addTrackPointArrayData(null, music.getItemID(), music.getBeanType(), modelName, groupName, music.getRcmdEngine(), music.getRcmdEngineVersion(), null, null, null, null, music.getName());
            } else if (LibFavourites.class.getSimpleName().equals(objClassName)) {
                LibFavourites library = (LibFavourites) obj;
                // The numeric name id is turned into a string, and the item type also fills the
                // category name.
                addTrackPointArrayData(null, library.getNameId() + "", library.getItemType(), modelName, groupName, null, null, null, null, null, null, library.getItemType());
            } else if (Video.class.getSimpleName().equals(objClassName)) {
                Video video = (Video) obj;
                addTrackPointArrayData(null, video.getItemID(), video.getBeanType(), modelName, groupName, video.getRcmdEngine(), video.getRcmdEngineVersion(), null, null, null, null, video.getName());
            } else if (VideoFile.class.getSimpleName().equals(objClassName)) {
                VideoFile video = (VideoFile) obj;
                addTrackPointArrayData(null, video.getItemID(), video.getBeanType(), modelName, groupName, video.getRcmdEngine(), video.getRcmdEngineVersion(), null, null, null, null, video.getName());
            } else if (Message.class.getSimpleName().equals(objClassName)) {
                Message message = (Message) obj;
                // Only the first non-null of col, music and video is reported, in that order. For
                // col and music the message command takes the place of groupName, while video
                // keeps groupName. If all three are null, nothing is sent.
                Col col = message.getCol();
                Music music = message.getMusic();
                Video video = message.getVideo();
                if (col != null) {
                    addTrackPointArrayData(col.getColID(), col.getItemID(), col.getBeanType(), modelName, message.getCmd(), col.getRcmdEngine(), col.getRcmdEngineVersion(), null, null, null, null, col.getName(), message.getMsgID() + "");
                } else if (music != null) {
                    addTrackPointArrayData(null, music.getItemID(), music.getBeanType(), modelName, message.getCmd(), music.getRcmdEngine(), music.getRcmdEngineVersion(), null, null, null, null, music.getName(), message.getMsgID() + "");
                } else if (video != null) {
                    addTrackPointArrayData(null, video.getItemID(), video.getBeanType(), modelName, groupName, video.getRcmdEngine(), video.getRcmdEngineVersion(), null, null, null, null, video.getName(), message.getMsgID() + "");
                }
            } else if (Genre.class.getSimpleName().equals(objClassName)) {
                Genre genre = (Genre) obj;
                // The "GENRE" item type makes a GENRE event carrying the category id and name.
                addTrackPointArrayData(null, "" + genre.getCategoryID(), "GENRE", modelName, groupName, null, null, null, null, null, null, genre.getCategory());
            } else if (People.class.getSimpleName().equals(objClassName)) {
                People people = (People) obj;
                // The afid becomes a string, and the user name has its HTML removed through
                // Html.fromHtml. The event is sent with no item id under the USER category.
                String afid = "" + people.getAfid();
                String userName = "";
                if (!TextUtils.isEmpty(people.getUserName())) {
                    userName = Html.fromHtml(people.getUserName()).toString();
                }
                addTrackPointArrayData(null, null, "USER", modelName, groupName, null, null, null, null, afid, userName, null);
            }
        }
    }

    /**
     * Returns the display name and artist. For play type "lp" with an empty meta title and artist
     * "X", the result is the file name and "X". An empty artist leaves the second slot null, and
     * any other play type gives two nulls.
     */
    private String[] getMusicType(MusicFile musicFile) {
        String[] music = new String[2];
        String playType;
        playType = PlaySourceUtil.getPlayType(musicFile);
        if ("lp".equals(playType)) {
            String metaTitle = musicFile.getMetaTitle();
            if (TextUtils.isEmpty(metaTitle)) {
                music[0] = musicFile.getName();
            } else {
                music[0] = metaTitle;
            }
            if (!TextUtils.isEmpty(musicFile.getArtist())) {
                music[1] = musicFile.getArtist();
            }
        } else {
            music[0] = null;
            music[1] = null;
        }
        return music;
    }

    private void handleColItem(Col obj) {
        // Col type 8 is never reported, and type -1 is reported with the LASTPLAYED item type
        // instead of its bean type.
        if (obj != null && obj.getColType() != 8) {
            String itemType = (obj.getColType() == -1) ? TrackPointAdapter.LASTPLAYED : obj.getBeanType();
            addTrackPointArrayData(obj.getColID(), obj.getItemID(), itemType, modelName, groupName, obj.getRcmdEngine(), obj.getRcmdEngineVersion(), null, null, null, null, obj.getName());
        }
    }

    public void checkVisibility(boolean enable) {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.triggerCheck(enable);
        }
    }


    /**
     * After the release the field is nulled, so every tracking call is a no-op until
     * initTrackPointData creates a new tracker.
     */
    public void clearTrackPointAllViewsData() {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.release();
        }
        mVisibilityTracker = null;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, O item) {

    }


    /**
     * Hands the item view, its position and its data to the tracker, which later reports them back
     * through onVisibilityChanged.
     */
    public void convertAddShowView(View view, int position, Object obj) {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.trackExposure(view, position, obj, 0);
        }
    }

    /**
     * The four-argument overload never touches extendArgs, so calling it directly keeps the
     * earlier keyword.
     */
    public void initTrackPointData(RecyclerView recyclerView, String modelName, String groupName, String extendArgs, boolean needSection) {
        initTrackPointData(recyclerView, modelName, groupName, needSection);
        this.extendArgs = extendArgs;
    }


    public boolean isInHeaderOrFooter() {
        return isInHeaderOrFooter;
    }

    /**
     * Same as the full overload with no message id; only Message items supply one.
     */
    private void addTrackPointArrayData(String colID, String itemID, String itemType, String modelName, String groupName, String rcmdEngine, String rcmdEngineVersion, String localItemName, String localItemArtist, String afid, String userName, String categoryName) {
        addTrackPointArrayData(colID, itemID, itemType, modelName, groupName, rcmdEngine, rcmdEngineVersion, localItemName, localItemArtist, afid, userName, categoryName, null);
    }


    private void addTrackPointArrayData(String colID, String itemID, String itemType, String modelName, String groupName, String rcmdEngine,
                                        String rcmdEngineVersion, String localItemName, String localItemArtist, String afid, String userName, String categoryName, String messageID) {
        EvlEvent evlEvent = new EvlEvent();
        EvtData data = new EvtData();

        if (!TextUtils.isEmpty(groupId))
            data.setColGrpID(groupId);
        // The item type picks the event category: GENRE, TOPIC or USER, and ITEM for anything
        // else, including null.
        if ("GENRE".equals(itemType)) {
            evlEvent.setEvtCat("GENRE");
            data.setCategoryID(itemID);
            data.setCategory(categoryName);
        } else if ("TOPIC".equals(itemType)) {
            evlEvent.setEvtCat("TOPIC");
            data.setTopicID(itemID);
            data.setTitle(categoryName);
        } else if ("USER".equals(itemType)) {
            evlEvent.setEvtCat("USER");
        } else {
            evlEvent.setEvtCat("ITEM");
            if (TrackPointAdapter.LASTPLAYED.equals(itemType)) {
                data.setItemID(itemID);
                data.setItemType(itemType);
                data.setLocalItemName(TrackPointAdapter.LASTPLAYED);
            } else {
                data.setItemID(itemID);
                data.setItemType(itemType);
            }
        }

        // Builds the event id from the model and group names. Model "HOME" and group "NEW" give
        // "HOME_NEW", model alone gives "HOME", group alone gives "NEW", and neither gives "". The
        // id then gets "_IMPRESS" appended.
        String evtID = (modelName != null && !TextUtils.isEmpty(modelName)) ? modelName : "";
        evtID = (modelName != null && !TextUtils.isEmpty(modelName) && groupName != null && !TextUtils.isEmpty(groupName))
                ? evtID + "_" + groupName
                : (groupName != null && !TextUtils.isEmpty(groupName) ? groupName : evtID);
        String evtid = evtID + "_" + "IMPRESS";
        // The network state is attached only when TrackPointAdapter.isNetWork accepts this event
        // id.
        if (TrackPointAdapter.isNetWork(evtid)) {
            data.setNetworkState();
        }
        evlEvent.setEvtID(evtID + "_" + "IMPRESS");
        evlEvent.setEvtTrigger("IMPRESS");
        // Set here for every category, so GENRE, TOPIC and USER events also carry item id and
        // type.
        data.setItemID(itemID);
        data.setItemType(itemType);
        data.setKeyword(extendArgs);
        data.setAfid(afid);
        data.setUserName(userName);
        data.setLocalItemName(localItemName);
        data.setLocalItemArtist(localItemArtist);
        data.setRcmdEngine(rcmdEngine);
        data.setRcmdEngineVersion(rcmdEngineVersion);
        if (trackExtraBean != null) {
            data.setContentType(trackExtraBean.getContentType());
            data.setContentName(trackExtraBean.getContentName());
            data.setContentId(trackExtraBean.getContentId());
            data.setLabel(trackExtraBean.getLabel());
        }
        evlEvent.setEvtData(data);
        // One event is built and sent for each call, with no batching in this class.
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    @Override
    public BaseViewHolderEx onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared helper gets the first chance to build the holder; a null result falls back to
        // the base adapter.
        BaseViewHolderEx helper = BaseCommonAdapter.fixCrashOnCreateViewHolder(this, parent, viewType);
        return helper == null ? super.onCreateViewHolder(parent, viewType) : helper;
    }


    /**
     * Same as the three-argument form, but passes the caller's track count limit to trackItem.
     */
    public void convertAddShowView(View view, int position, Object obj, int shereRadioTrackCountLimitNumber) {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.trackItem(view, position, obj, shereRadioTrackCountLimitNumber, 0);
        }

    }

    /**
     * The names are overwritten on every call, but the tracker, along with the RecyclerView and
     * needSection it was given, is created only once. Call clearTrackPointAllViewsData first to
     * bind a different RecyclerView.
     */
    public void initTrackPointData(RecyclerView recyclerView, String modelName, String groupName, boolean needSection) {
        this.modelName = modelName;
        this.groupName = groupName;
        if (mVisibilityTracker == null) {
            mVisibilityTracker = new ExposureTracker(recyclerView, this, needSection);
            mVisibilityTracker.setVisibilityListener(this);
        }
    }

    public void setList(List<O> newData) {
        super.setList(newData);
    }

    /**
     * Passes the header or footer flag to the tracker's resetReported.
     */
    public void resetTrackView(boolean isInHeaderOrFooter) {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.resetReported(isInHeaderOrFooter);
        }
    }

    /**
     * Only stores the flag; it is read back through isInHeaderOrFooter.
     */
    public void setInHeaderOrFooter(boolean inHeaderOrFooter) {
        isInHeaderOrFooter = inHeaderOrFooter;
    }

    /**
     * Has an effect only once initTrackPointData has created the tracker, so call it afterwards.
     */
    public void setTrackPointMaxLinkSize(int maxItems) {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.setMaxItems(maxItems);
        }
    }

    public void setTrackPointNoLimit() {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.setMaxItemsUnlimited();
        }
    }

    public void setTrackExtraBean(TrackExtraBean trackExtraBean) {
        this.trackExtraBean = trackExtraBean;
    }
}
