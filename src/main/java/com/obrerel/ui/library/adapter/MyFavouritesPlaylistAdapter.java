/*
 * RecyclerView adapter for a library favourites list that binds each row as a collection, artist,
 * video or podcast show, chosen by the TYPE_ITEM label fixed at construction. convert routes every
 * bind to one show method. Each show method fills the row's views and, when selection mode is on,
 * draws the sort handle and a check icon. It also installs a click handler that either flips that
 * row's entry in mSelectStatusList and reports the new count through oprModelSelListener, or sends
 * a click tracking event and opens a detail screen. Selection flags are kept by position in a list
 * parallel to getData(), and that list matches the data size only as of the last
 * resetSelectStatusList call.
 */
package com.obrerel.ui.library.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.model.Artist;
import com.obrerel.model.CheckStatus;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Ower;
import com.obrerel.model.Video;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistSelectedFragment;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MyFavouritesPlaylistAdapter extends TrackPointAdapter<Item> {

    private final Activity mContext;
    /**
     * One CheckStatus per data row, matched to getData() by index; every lookup checks the bounds
     * of both lists, so a mismatch is ignored rather than thrown.
     */
    private List<CheckStatus> mSelectStatusList;
    /**
     * When true, rows show the sort handle and check icon, and clicks toggle selection instead of
     * navigating. It is set only from the constructor's isAllowSort.
     */
    private boolean mSelectOperation = false;
    /**
     * Compared against fixed labels in convert and onViewRecycled; any value that matches none of
     * them is bound as a collection by colShow.
     */
    private String TYPE_ITEM;
    /**
     * Receives the total selected count as its argument after each toggle made by a row click.
     */
    private ActionCallback oprModelSelListener;
    /**
     * Passed to the collection, artist and podcast detail screens; it stays null unless
     * setSourceEvtData is called.
     */
    private SourceEvtData sourceEvtData;
    /**
     * When non-empty, setTrackData uses it as the whole action id in place of the one it would
     * compose.
     */
    private String itemClickEvtID;

    public MyFavouritesPlaylistAdapter(Activity context, List<Item> datas, ActionCallback oprModelSelListener
            , String TYPE_ITEM, boolean isAllowSort, int layoutResId) {
        // The super call stores the data, so resetSelectStatusList below can size the selection
        // list from getData(); the list must exist before that call because reset clears it first.
        super(layoutResId, datas);
        this.mContext = context;
        this.TYPE_ITEM = TYPE_ITEM;
        mSelectStatusList = new ArrayList<>();
        this.oprModelSelListener = oprModelSelListener;
        mSelectOperation = isAllowSort;
        resetSelectStatusList();
    }

    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        // Only artist rows clear their cover here, so a reused row shows nothing until the next
        // image load sets a picture.
        if (TYPE_ITEM.equals("My Favourite Artists")) {
            ImageView ivCoverArtist = holder.getViewOrNull(R.id.iv_cover);
            if (null != ivCoverArtist) {
                ivCoverArtist.setImageBitmap(null);
                ImageLoader.clearImage(ivCoverArtist);
            }
        }
    }

    @Override
    public void convert(BaseViewHolderEx holder, Item item) {
        // The base tracking adapter receives the view, position and item before any type-specific
        // binding runs.
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), item);
        if (TYPE_ITEM.equals("Articles")) {
            // 文章类型不在此绑定
        } else if (TYPE_ITEM.equals("My Favourite Artists")) {
            artistsShow(holder, item);
        } else if (TYPE_ITEM.equals("My Favourite Videos")) {
            videosShow(holder, item);
        }else if(TYPE_ITEM.equals("My Favourite SHOW")){
            podcastShow(holder,item);
        } else {
            colShow(holder, item);
        }
    }


    private void colShow(BaseViewHolderEx holder, Item item) {
        // An item that is not a Col throws ClassCastException. A null item returns before any view
        // is touched. The views looked up below are used without null checks, so the layout must
        // contain every id.
        Col col = (Col) item;
        if (col == null)
            return;
        //index position
        int position = holder.layoutPosition();
        ImageView iv_cover = holder.getViewOrNull(R.id.iv_cover);
        ImageView edit_select_img = holder.getViewOrNull(R.id.edit_select_img);
        ImageView iv_more = holder.getViewOrNull(R.id.imgMore);
        TextView tv_name = holder.getViewOrNull(R.id.tv_name);
        TextView tv_singer = holder.getViewOrNull(R.id.tv_singer);
        CommonTagView exclTagView = holder.getViewOrNull(R.id.exclTagView);
        // Both branches set visibility because rows are recycled; without the else, a hidden tag
        // could reappear on a row from a previous item.
        if ("".equals(col.getExclusion())) {
            exclTagView.setVisibility(View.VISIBLE);
            exclTagView.setTagType(2);
        } else {
            exclTagView.setVisibility(View.GONE);
        }
        // The name is parsed as HTML, so entities and markup in it are rendered rather than shown
        // literally.
        tv_name.setText(Html.fromHtml(col.getName()));
        // The author is resolved only for albums (artist name) and playlists (owner user name).
        // Otherwise it stays null, and setText(null) clears any text left from a previous row.
        String author = null;
        if (TYPE_ITEM.equals("My Favourite Albums")) {
            Artist artist = col.getArtist();
            if (artist != null && !TextUtils.isEmpty(artist.getName()))
                author = artist.getName();
        } else if (TYPE_ITEM.equals("My Favourite Playlists")) {
            Ower ower = col.getOwner();
            if (ower != null && !TextUtils.isEmpty(ower.getUserName()))
                author = ower.getUserName();
        }
        tv_singer.setText(author);
        // The cover URL comes from the small or low icon id through ItemCache, with
        // default_col_icon as the fallback drawable.
        ImageLoader.loadImageWithColor(iv_cover, ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("")), R.drawable.default_col_icon);
        if (mSelectOperation) {
            iv_more.setVisibility(View.VISIBLE);
            iv_more.setImageResource(R.drawable.sort);
            edit_select_img.setVisibility(View.VISIBLE);
            // Uses the position captured at bind time. notifyDataSetChanged after each toggle
            // rebinds every row, so this check stays current.
            if (getChckedSatus(position)) {
                edit_select_img.setImageResource(R.drawable.icon_edit_selected);
                SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor2);
            } else {
                edit_select_img.setImageResource(R.drawable.icon_edit_chose_n);
                SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor3);
            }
        } else {
            iv_more.setVisibility(View.GONE);
            edit_select_img.setVisibility(View.GONE);
        }
        holder.itemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside AddMusicToMyPlaylistActivity a tap always opens the song picker for this
                // collection, whatever the selection mode.
                if (mContext instanceof AddMusicToMyPlaylistActivity) {
                    setTrackData(item);
                    AddMusicToMyPlaylistActivity acMusicToMyPlaylistActivity = (AddMusicToMyPlaylistActivity) mContext;
                    acMusicToMyPlaylistActivity.pushFragment(AddMusicToPlaylistSelectedFragment.newInstance(col));
                } else {
                    if (mSelectOperation) {
                        toggleSatus(holder.layoutPosition());
                        // Rebinds every row; the icon is then set directly for this row so it
                        // reflects the new state right away.
                        MyFavouritesPlaylistAdapter.this.notifyDataSetChanged();
                        if (getChckedSatus(holder.layoutPosition())) {
                            edit_select_img.setImageResource(R.drawable.icon_edit_selected);
                            SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor2);
                        } else {
                            edit_select_img.setImageResource(R.drawable.icon_edit_chose_n);
                            SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor3);
                        }
                        // Reports the new total. For example, with three rows checked, tapping one
                        // of them unchecks it and sends 2.
                        oprModelSelListener.onAction(getSelectCount());
                    } else {
                        setTrackData(item);
                        DetailColActivity.startColPageSimple(mContext, col, sourceEvtData);
                    }
                }
            }
        });
    }

    private void artistsShow(BaseViewHolderEx holder, Item item) {
        // Follows the same pattern as colShow, without the exclusion tag or the subtitle.
        Col col = (Col) item;
        if (col == null)
            return;
        //index position
        int position = holder.layoutPosition();
        ImageView iv_cover = holder.getViewOrNull(R.id.iv_cover);
        ImageView edit_select_img = holder.getViewOrNull(R.id.edit_select_img);
        ImageView iv_more = holder.getViewOrNull(R.id.imgMore);
        TextView tv_name = holder.getViewOrNull(R.id.tv_name);
        RelativeLayout item_layout = holder.getViewOrNull(R.id.item_layout);
        tv_name.setText(Html.fromHtml(col.getName()));
        int imgid;
        // The fallback portrait depends on getSex() and defaults to icon_siger_man_b when neither
        // comparison matches.
        if ("".equals(col.getSex()))
            imgid = R.drawable.icon_siger_woman_b;
        else if ("".equals(col.getSex()))
            imgid = R.drawable.icon_siger_group_bg;
        else
            imgid = R.drawable.icon_siger_man_b;
        ImageLoader.loadImageWithColor(iv_cover, ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId()), imgid);
        if (mSelectOperation) {
            iv_more.setVisibility(View.VISIBLE);
            iv_more.setImageResource(R.drawable.sort);
            edit_select_img.setVisibility(View.VISIBLE);
            if (getChckedSatus(position)) {
                edit_select_img.setImageResource(R.drawable.icon_edit_selected);
                SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor2);
            } else {
                edit_select_img.setImageResource(R.drawable.icon_edit_chose_n);
                SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor3);
            }
        } else {
            iv_more.setVisibility(View.GONE);
            edit_select_img.setVisibility(View.GONE);
        }
        holder.itemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event is sent before the branch, so it fires for selection toggles
                // as well as for navigation.
                setTrackData(item);
                if (mContext instanceof AddMusicToMyPlaylistActivity) {
                    AddMusicToMyPlaylistActivity acMusicToMyPlaylistActivity = (AddMusicToMyPlaylistActivity) mContext;
                    acMusicToMyPlaylistActivity.pushFragment(AddMusicToPlaylistSelectedFragment.newInstance(col));
                } else {
                    if (mSelectOperation) {
                        toggleSatus(holder.layoutPosition());
                        MyFavouritesPlaylistAdapter.this.notifyDataSetChanged();
                        if (getChckedSatus(holder.layoutPosition())) {
                            edit_select_img.setImageResource(R.drawable.icon_edit_selected);
                            SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor2);
                        } else {
                            edit_select_img.setImageResource(R.drawable.icon_edit_chose_n);
                            SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor3);
                        }
                        oprModelSelListener.onAction(getSelectCount());
                    } else {
                        // The artist detail screen is opened by collection id, not with the Col
                        // object.
                        ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(), sourceEvtData);
                    }
                }
            }
        });
    }

    private void videosShow(BaseViewHolderEx holder, Item item) {
        //index position
        int position = holder.layoutPosition();
        ImageView iv_cover = holder.getViewOrNull(R.id.iv_cover);
        ImageView iv_more = holder.getViewOrNull(R.id.imgMore);
        RelativeLayout item_layout = holder.getViewOrNull(R.id.item_layout);
        ImageView select_img = holder.getViewOrNull(R.id.edit_select_img);
        TextView tv_name = holder.getViewOrNull(R.id.tv_name);
        TextView tv_owner = holder.getViewOrNull(R.id.tv_owner);
        TextView tv_time = holder.getViewOrNull(R.id.tv_time);
        // tv_size is fetched with findView rather than getViewOrNull and is always hidden. This
        // happens before the null check, so it is hidden even when the method returns early.
        TextView tv_size = holder.findView(R.id.tv_size);
        tv_size.setVisibility(View.GONE);
        Video video = (Video) item;
        if (video == null)
            return;
        tv_name.setText(video.getName());
        // A null artist shows the unknown label, so no text from a previous row remains.
        if (video.getArtist() != null)
            tv_owner.setText(video.getArtist().getName());
        else
            tv_owner.setText(mContext.getString(R.string.unknown));
        ImageLoader.loadImageWithColor(iv_cover, ItemCache.getInstance().buildMediaUrl(video.getIconID()), R.drawable.video_default);
        // The download cache record for this video id picks the start drawable on the owner line.
        // The states are checked in order: valid download, invalid download, purchased (check icon
        // tinted with imgColor2), otherwise none.
        Video video1 = DownloadCacheManager.getInstance().getVideo(video.getVideoID());
        if (video1 != null) {
            if (video1.isValidDownloaded()) {
                tv_owner.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_list_downloaded_h_valid, 0, 0, 0);
            } else if (video1.isUnValidDownloaded()) {
                tv_owner.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_list_downloaded_h_valid_n, 0, 0, 0);
            } else if (video1.isPurchase()) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_edit_chose_p);
                drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                tv_owner.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } else {
                tv_owner.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // Clearing the drawables when no record exists keeps a recycled row from showing
            // another video's download mark.
            tv_owner.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        tv_time.setText(video.getDuration());
        // The duration view is hidden when the duration text is empty.
        tv_time.setVisibility(TextUtils.isEmpty(tv_time.getText()) ? View.GONE : View.VISIBLE);
        holder.itemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Videos have no AddMusicToMyPlaylistActivity branch. When navigating, they send
                // their own SourceEvtData labelled Favourite_Videos, carrying this item's
                // recommendation engine fields, instead of the adapter's sourceEvtData.
                if (!mSelectOperation) {
                    setTrackData(item);
                    //状态变化埋点数据
                    SourceEvtData data = new SourceEvtData("Favourite_Videos", "Favourite_Videos");
                    data.setRcmdengine(item.getRcmdEngine());
                    data.setRcmdengineversion(item.getRcmdEngineVersion());
                    NavigationUtils.openVideoDetail(mContext, video.getVideoSource(), video.getVideoID(), false, data);
                } else {
                    toggleSatus(holder.layoutPosition());
                    MyFavouritesPlaylistAdapter.this.notifyDataSetChanged();
                    if (getChckedSatus(holder.layoutPosition())) {
                        select_img.setImageResource(R.drawable.icon_edit_selected);
                        SkinManager.getInstance().setImageTint(select_img, SkinAttribute.imgColor2);
                    } else {
                        select_img.setImageResource(R.drawable.icon_edit_chose_n);
                        SkinManager.getInstance().setImageTint(select_img, SkinAttribute.imgColor3);
                    }
                    oprModelSelListener.onAction(getSelectCount());
                }
            }
        });

        if (mSelectOperation) {
            iv_more.setVisibility(View.VISIBLE);
            iv_more.setImageResource(R.drawable.sort);
            select_img.setVisibility(View.VISIBLE);
            if (getChckedSatus(position)) {
                select_img.setImageResource(R.drawable.icon_edit_selected);
                SkinManager.getInstance().setImageTint(select_img, SkinAttribute.imgColor2);
            } else {
                select_img.setImageResource(R.drawable.icon_edit_chose_n);
                SkinManager.getInstance().setImageTint(select_img, SkinAttribute.imgColor3);
            }
        } else {
            iv_more.setVisibility(View.GONE);
            select_img.setVisibility(View.GONE);
        }
        // Rows whose getHasCopyright() equals the literal are drawn at 30% opacity, and all others
        // are fully opaque; both values are set because rows are recycled.
        if ("".equals(video.getHasCopyright()))
            item_layout.setAlpha(0.3f);
        else
            item_layout.setAlpha(1.0f);
    }

    /**
     * 用作显示show位置
     */
    private void podcastShow(BaseViewHolderEx holder, Item item) {
        // An item that is not a ShowDTO throws ClassCastException; a null item returns before
        // binding.
        ShowDTO showTrack = (ShowDTO) item;
        if (showTrack == null)
            return;
        //index position
        int position = holder.layoutPosition();
        ImageView iv_cover = holder.getViewOrNull(R.id.iv_cover);
        ImageView edit_select_img = holder.getViewOrNull(R.id.edit_select_img);
        ImageView iv_more = holder.getViewOrNull(R.id.imgMore);
        TextView tv_name = holder.getViewOrNull(R.id.tv_name);
        TextView tv_singer = holder.getViewOrNull(R.id.tv_singer);
        CommonTagView exclTagView = holder.getViewOrNull(R.id.exclTagView);
        // Shows never display the exclusion tag.
        exclTagView.setVisibility(View.GONE);
        tv_name.setText(showTrack.getTitle());
        if(showTrack.getBeAuthor() != null){
            tv_singer.setText(showTrack.getBeAuthor().getName());
        }else{
            tv_singer.setText(mContext.getString(R.string.unknown));
        }
        ImageLoader.loadImageWithColor(iv_cover, ItemCache.getInstance().buildMediaUrl(showTrack.getSmIconID()), R.drawable.default_col_icon);
        if (mSelectOperation) {
            iv_more.setVisibility(View.VISIBLE);
            iv_more.setImageResource(R.drawable.sort);
            edit_select_img.setVisibility(View.VISIBLE);
            if (getChckedSatus(position)) {
                edit_select_img.setImageResource(R.drawable.icon_edit_selected);
                SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor2);
            } else {
                edit_select_img.setImageResource(R.drawable.icon_edit_chose_n);
                SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor3);
            }
        } else {
            iv_more.setVisibility(View.GONE);
            edit_select_img.setVisibility(View.GONE);
        }

        // A tap on the check icon is forwarded to the row, so both targets behave the same.
        edit_select_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView().performClick();
            }
        });

        holder.itemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event fires on every tap, including selection toggles.
                setTrackData(item);
                if (mSelectOperation) {
                    toggleSatus(holder.layoutPosition());
                    MyFavouritesPlaylistAdapter.this.notifyDataSetChanged();
                    if (getChckedSatus(holder.layoutPosition())) {
                        edit_select_img.setImageResource(R.drawable.icon_edit_selected);
                        SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor2);
                    } else {
                        edit_select_img.setImageResource(R.drawable.icon_edit_chose_n);
                        SkinManager.getInstance().setImageTint(edit_select_img, SkinAttribute.imgColor3);
                    }
                    oprModelSelListener.onAction(getSelectCount());
                } else {
                    // The podcast detail screen is opened by show id with the adapter's
                    // sourceEvtData.
                    PodcastDetailActivity.start(mContext, showTrack.getShowID(), sourceEvtData);
                }
            }
        });
    }

    /**
     * 条目点击数据跟踪
     */
    public void setTrackData(Item item) {
        // modelName and groupName come from the TrackPointAdapter base; when modelName is empty,
        // no event is sent at all.
        if (TextUtils.isEmpty(modelName))
            return;
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setItemID(item.getItemID());
        data.setItemType(item.getBeanType());
        data.setRcmdEngine(item.getRcmdEngine());
        data.setRcmdEngineVersion(item.getRcmdEngineVersion());
        // The id is itemClickEvtID if set, otherwise modelName_CLICK, or modelName_groupName_CLICK
        // when a group is set. For example, modelName Library with group Top gives
        // Library_Top_CLICK.
        StringBuilder actionID = new StringBuilder();
        if (!TextUtils.isEmpty(itemClickEvtID)) {
            actionID.append(itemClickEvtID);
        } else {
            if (TextUtils.isEmpty(groupName))
                actionID.append(modelName).append("_").append("CLICK");
            else
                actionID.append(modelName).append("_").append(groupName).append("_").append("CLICK");
        }

        // The event is built by the factory and sent through the EvlTracker singleton.
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(actionID.toString(), data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }


    /**
     * 翻转选中状态. The row click handlers pass the row's position at click time, since a drag in
     * the edit dialog moves rows without binding them again.
     */
    public void toggleSatus(int index) {
        // An index past either list is silently ignored, for example when items were added without
        // a later resetSelectStatusList.
        if (index < getData().size() && index < mSelectStatusList.size())
            mSelectStatusList.get(index).isChecked = !mSelectStatusList.get(index).isChecked;
    }

    /**
     * 重新构建集合数据列表
     */
    public void resetSelectStatusList() {
        // With null data, the existing flags are kept unchanged.
        if (getData() == null)
            return;
        int dataSize = getData().size();
        // Clearing first discards every earlier selection, so calling this after a data change
        // loses all checks.
        mSelectStatusList.clear();
        for (int i = 0; i < dataSize; i++) {
            mSelectStatusList.add(new CheckStatus());
        }
    }

    /**
     * 获取选中状态
     */
    public boolean getChckedSatus(int position) {
        // Any position outside either list reads as unchecked.
        if (position < getData().size() && position < mSelectStatusList.size())
            return mSelectStatusList.get(position).isChecked;
        return false;
    }

    /**
     * 获取选中数量
     */
    public int getSelectCount() {
        int selectCount = 0;
        // Counts the whole status list, so entries past the current data size still count if the
        // lists have diverged.
        for (CheckStatus status : mSelectStatusList) {
            if (status.isChecked) selectCount++;
        }
        return selectCount;
    }

    /**
     * 获取选择的条目
     */
    public List<Item> getSelectDatas() {
        List<Item> selectDatas = new ArrayList<>();
        // Walks from the last row to the first, so the result is in reverse display order. For
        // example, with rows 0 and 2 checked it returns [item2, item0].
        for (int i = getData().size() - 1; i >= 0; i--) {
            if (getChckedSatus(i)) selectDatas.add(getData().get(i));
        }
        return selectDatas;
    }

    /**
     * Sets every flag and rebinds all rows, but does not call oprModelSelListener; the caller
     * updates any count display itself.
     */
    public void setSelectStatusAll(boolean isSelectAll) {
        for (CheckStatus checkStatus : mSelectStatusList) {
            checkStatus.isChecked = isSelectAll;
        }
        notifyDataSetChanged();
    }


    /**
     * Takes precedence over the composed modelName/groupName id in setTrackData.
     */
    public void setItemClickEvtID(String itemClickEvtID) {
        this.itemClickEvtID = itemClickEvtID;
    }

    /**
     * Read when opening collection, artist and podcast details; video rows build their own
     * instead.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Replaces the listener given to the constructor; row clicks use whichever listener is
     * current.
     */
    public void setOprModelSelListener(ActionCallback oprModelSelListener) {
        this.oprModelSelListener = oprModelSelListener;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }
}
