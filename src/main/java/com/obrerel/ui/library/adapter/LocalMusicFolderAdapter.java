/*
 * Lists local media folders. Each row shows the folder's last path segment, plus a song or video
 * count and its parent path. A tap sends an item-click tracking event when an event ID is set,
 * then opens LibraryMusicFolderDetailActivity for that folder. fragmentType, fixed at
 * construction, picks the song or video wording and is passed on to the detail screen.
 */
package com.obrerel.ui.library.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.evl.tracking.EvlTracker;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.ui.library.activity.LibraryMusicFolderDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class LocalMusicFolderAdapter extends TrackPointAdapter<OfflineColsInfo> {

    private final String fragmentType;
    /**
     * Event ID for tap tracking. While it is unset or empty, taps send nothing.
     */
    private String itemClickEvtID;

    public LocalMusicFolderAdapter(List<OfflineColsInfo> data, String fragmentType) {
        super(R.layout.item_local_music_folder_layout, data);
        this.fragmentType = fragmentType;
    }

    /**
     * 从路径中获取文件夹名称
     */
    private String getFolderName(String path) {
        // Only a slash after index 0 splits the path: "/storage/Music" gives "Music", while
        // "/Music" and "Music" come back unchanged.
        int startIndex = path.lastIndexOf("/");
        String folder = path;
        if (startIndex > 0) folder = path.substring(startIndex + 1);
        return folder;
    }

    private String getFolderPath(String path) {
        int startIndex = path.lastIndexOf("/");
        String folder = path;
        // Keeps the trailing slash: "/storage/Music" gives "/storage/". Without a slash past index
        // 0, the whole path is returned.
        if (startIndex > 0) folder = path.substring(0, startIndex + 1);
        return folder;
    }

    public void setItemClickEvtID(String itemClickEvtID) {
        this.itemClickEvtID = itemClickEvtID;
    }

    public void setTrackData(OfflineColsInfo item) {
        if (TextUtils.isEmpty(itemClickEvtID)) {
            return;
        }

        EvtData trackData = new EvtData();
        trackData.setNetworkState();
        // The folder item's recommendation engine and its version go into the event data.
        trackData.setRcmdEngine(item.getRcmdEngine());
        trackData.setRcmdEngineVersion(item.getRcmdEngineVersion());

        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(itemClickEvtID, trackData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    @Override
    public void convert(BaseViewHolderEx helper, OfflineColsInfo item) {
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        RelativeLayout itemLayout = helper.getViewOrNull(R.id.item_layout);
        TextView folderNameTx = helper.getViewOrNull(R.id.folder_name_tx);
        // item.name holds the full path, and only its last segment is shown as the title.
        folderNameTx.setText(getFolderName(item.name));

        // Any fragmentType ending in "lib_music_folder" uses the song-count strings, and every
        // other type uses the video-count strings.
        if (fragmentType.endsWith("lib_music_folder")) {
            TextView folderPathTx = helper.getViewOrNull(R.id.folder_path_tx);
            // formatPluralTarget gets item.size with a singular and a plural string, and the
            // folder path follows after " , ".
            folderPathTx.setText(FormatUtils.formatPluralTarget(item.size, MusicApplication.getAppContext().getString(R.string.replace_total_songs_count_single),
                    MusicApplication.getAppContext().getString(R.string.replace_total_songs_count)) + " , " + getFolderPath(item.name));
        } else {
            TextView folderPathTx = helper.getViewOrNull(R.id.folder_path_tx);
            folderPathTx.setText(FormatUtils.formatPluralTarget(item.size, MusicApplication.getAppContext().getString(R.string.replace_total_video_count),
                    MusicApplication.getAppContext().getString(R.string.replace_total_videos_count)) + " , " + getFolderPath(item.name));
        }
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking runs before navigation.
                setTrackData(item);
                // The detail screen gets the full path, the short folder name and the same
                // fragmentType.
                LibraryMusicFolderDetailActivity.start(getContext(), item.name, getFolderName(item.name), fragmentType);
            }
        });
    }

}
