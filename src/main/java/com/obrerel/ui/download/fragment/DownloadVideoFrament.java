/*
 * Lists finished video downloads and lets the user clear them all or jump to the home screen when
 * none exist. onCreate seeds downloadFiles and subscribes to the music cache event and to download
 * status events, and both of these call refreshList. onCreateView binds the views, builds the
 * adapter and delete callback in setupViews, then calls refreshList. refreshList reloads the
 * visible files from DownloadManager, copies their non-null video objects into videos, which the
 * adapter was given, and toggles between the list and the empty layout.
 */
package com.obrerel.ui.download.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Video;
import com.obrerel.ui.comment.adapter.VideoListCommentAdapter;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.FormatUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.TrackedFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import playback.stats.PlaybackStats;

public class DownloadVideoFrament extends TrackedFragment implements View.OnClickListener {

    @BindView(R.id.tv_track_count)
    TextView mSongsCount;
    @BindView(R.id.history_del_all_layout)
    ImageView history_del_all_layout;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @BindView(R.id.bt_empty_tx)
    TextView btEmptyTx;

    @BindView(R.id.empty_tx)
    TextView emptyTx;

    @BindView(R.id.downloaded_recycler)
    RecyclerView recyclerView;

    @BindView(R.id.top_layout)
    RelativeLayout topLayout;

    private VideoListCommentAdapter adapter;

    private List<DownloadFile> downloadFiles = new ArrayList<>();

    /**
     * Holds only the non-null video objects of downloadFiles, so it can be shorter than
     * downloadFiles.
     */
    private List<Video> videos = new ArrayList<>();

    ActionCallback deleteCallback;

    /**
     * Must run after ButterKnife.bind, because every field it touches is a bound view.
     */
    private void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false));
        adapter = new VideoListCommentAdapter(getActivity(), videos, null, false);
        adapter.setSourceEvtData(createSourceEvtData());
        recyclerView.setAdapter(adapter);
        emptyTx.setText(R.string.no_download_video_lite);
        btEmptyTx.setOnClickListener(this);
        // An empty list returns at once. Otherwise each file is removed from history through
        // DownloadManager, and refreshList then reloads the list from the manager instead of
        // editing it locally.
        deleteCallback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                if (downloadFiles.size() <= 0)
                    return;
                Iterator<DownloadFile> iterator = downloadFiles
                        .iterator();
                while (iterator.hasNext()) {
                    DownloadFile downloadFile = iterator
                            .next();
                    DownloadManager.getInstance()
                            .removeFromHistory(downloadFile);
                }
                refreshList();
            }
        };
        history_del_all_layout.setOnClickListener(this);
    }

    /**
     * Clears both lists before refilling, so the files seeded in onCreate are replaced at the
     * first refresh.
     */
    private void refreshList() {
        downloadFiles.clear();
        videos.clear();
        downloadFiles.addAll(DownloadManager.getInstance().getVisibleFiles());
        for (DownloadFile downloadFile : downloadFiles) {
            // Example: three visible files, one without a video, give two videos, and the count
            // text is built for 2.
            if(downloadFile.getVideoFile() == null){
                continue;
            }
            videos.add(downloadFile.getVideoFile());
        }
        // Passes the count together with a singular and a plural string resource.
        mSongsCount.setText(FormatUtils.formatPluralTarget(videos.size(),
                getString(R.string.single_replace_favourites_videos_count),
                getString(R.string.replace_favourites_videos_count)));

        if (null == videos || videos.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is notified only in the non-empty branch; the empty branch hides the
            // list instead.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tag given to the adapter in setupViews; both of its fields use the same value.
     */
    public SourceEvtData createSourceEvtData() {
        return new SourceEvtData("Library_Downloads", "Library_Downloads");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.history_del_all_layout) {
            String message = getResources().getString(R.string.remove_form_downloaded_all);
            // Uses the deleteCallback built in setupViews; the dialog is shown even when nothing
            // is listed.
            DialogHelper.showConfirmDialog(getActivity(), message, deleteCallback, null);
        } else if (v.getId() == R.id.bt_empty_tx) {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
            getActivity().finish();
            // The host activity is finished after MainActivity starts, and 0 is posted on the
            // home-jump key.
            LiveEventBus.get("Jump_to_the_home_key").post(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds from getDownloadedFiles; the first refreshList in onCreateView swaps this for
        // getVisibleFiles.
        List<DownloadFile> tempDownLoads = DownloadManager.getInstance().getDownloadedFiles();
        downloadFiles.addAll(tempDownLoads);
        Observer<PlaybackStats> localListener = new Observer<PlaybackStats>() {
            @Override
            public void onChanged(PlaybackStats playbackStats) {
                refreshList();
            }
        };
        // Only the music cache key is observed here, with this fragment as lifecycle owner.
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class).observe(this, localListener);
        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                // Of all status actions, only the finished-download action triggers a reload.
                if ("BROADCAST_DOWNLOAD_FIN_ACTION".equals(downloadStatus.getAction())) {
                    refreshList();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the container.
        View contentView = inflater.inflate(R.layout.fragment_download_video_manager_layout, null);
        ButterKnife.bind(this, contentView);
        setupViews();
        // Runs after setupViews so the adapter and views exist before the first reload.
        refreshList();
        return contentView;

    }
}
