/*
 * Shows up to 20 recommended songs handed over through the static musics list, with back, play-all
 * and download-all actions. onCreate closes the screen at once if the list is null or empty.
 * Otherwise it copies the songs into a Col, builds the adapter over that copy, and wires download
 * events to refresh the download-all control. That control's state is recomputed from the download
 * queue and the download cache. The play bar is attached at the end of onCreate.
 */
package com.obrerel.ui.play;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.Col;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.ExposureTracker;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.InterstitialAdManager;
import app.playbar.PlayBarFragment;

/**
 * 播放歌曲后 推荐的歌曲更多页面
 */
public class MusicCoverRecommendMoreActivity extends TransBaseActivity {

    /**
     * Static, so a caller fills it before starting the screen. It is cleared in onDestroy only
     * when finishing, so a recreated instance, for example after rotation, still finds its songs.
     */
    public static List<Music> musics;
    //仅显示前面的20个
    private final int maxDisplayCount = 20;

    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;

    @BindView(R.id.dv_download_all)
    DownloadView dvDownloadAll;

    @BindView(R.id.rcv_musics)
    RecyclerView rcvMusics;

    private Col col;
    private DetailColCommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_cover_recommend_more);
        ButterKnife.bind(this);

        // This guard must come before buildCol and updateDownloadAllState, which read musics and
        // col.
        if (musics == null || musics.isEmpty()) {
            finish();
            return;
        }

        // Order matters: setupRecyclerView needs col's songs to create the adapter, and
        // setupDownloadListener needs that adapter.
        buildCol();
        setupRecyclerView();
        setupDownloadListener();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(false), "PlayCtrlBarFragment")
                .commit();
    }

    /**
     * Copies into a new list, so clearing musics in onDestroy leaves col untouched. For example,
     * 35 songs keep indices 0 to 19, and 8 songs keep all 8.
     */
    private void buildCol() {
        col = new Col();
        List<Music> list = new ArrayList<>();

        if (musics.size() > 20) {
            list.addAll(musics.subList(0, 20));
        } else {
            list.addAll(musics);
        }

        col.setMusics(list);

    }

    private void setupDownloadListener() {
        adapter.setDownloadActionListener(new DetailColCommonAdapter.DownloadActionListener() {
            @Override
            public void onDownloadAction(DownloadFile downloadFile, String action) {
                // Events after the activity starts closing are ignored, as is any action other
                // than the four below.
                if (!isFinishing() && !isDestroyed()) {
                    if (action.equals("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION")
                            || action.equals("BROADCAST_DOWNLOAD_START_ACTION")
                            || action.equals("BROADCAST_DOWNLOAD_FIN_ACTION")
                            || action.equals("BROADCAST_DOWNLOAD_CANCEL_ACTION")) {
                        updateDownloadAllState();
                    }
                }
            }
        });
    }

    private void setupRecyclerView() {
        tvTitle.setText(R.string.title_recommended_songs);
        rcvMusics.setLayoutManager(new LinearLayoutManager(this));

        // The download-all view and the adapter share this source data, so both report the same
        // origin.
        SourceEvtData sourceEvtData = new SourceEvtData("Play_Home_L_RS_More", "Play_Home_L", null, "Play_Home_L_RS_More");
        sourceEvtData.setClickSource("Play_Home_L_RS_More");
        //下载全部
        dvDownloadAll.setSourceEvtData(sourceEvtData);
        // Runs before the adapter exists; it reads only col and dvDownloadAll.
        updateDownloadAllState();

        adapter = new DetailColCommonAdapter(this, R.layout.item_detail_song, col.getMusics(), false, null,"","");
        adapter.setSourceEvtData(sourceEvtData);
        // Binding and exposure tracking are posted to the RecyclerView's queue, so until that runs
        // the adapter exists but is not attached.
        rcvMusics.post(new Runnable() {
            @Override
            public void run() {
                adapter.bindToRecyclerView(rcvMusics);
                adapter.setTrackPointShow(rcvMusics, null, "DET_PLAYER_LEFT_RS", "MORE",null);
            }
        });
    }

    /**
     * Returns early if the control is hidden or the list is empty. If any song is in the download
     * queue, status is 1 and the list is not all downloaded. Otherwise status is 2 when every song
     * is in the download cache, else 0. For example, with 20 songs, none queued and 19 cached,
     * status is 0.
     */
    private void updateDownloadAllState() {
        if (dvDownloadAll.getVisibility() != View.VISIBLE) return;
        if (col.getMusics() == null || col.getMusics().isEmpty()) {
            return;
        }
        //检查歌曲列表中是否有正在下载的
        for (Music music : col.getMusics()) {
            if (DownloadManager.getInstance().isInQueue(music.getMusicID(), "MUSIC")) {
                dvDownloadAll.setAllDownloaded(false);
                dvDownloadAll.setDownloadStatus(col, null, 1);
                return;
            }
        }
        //查看歌曲是否全部已下载
        boolean isAllDown = true;
        for (Music music : col.getMusics()) {
            if (DownloadCacheManager.getInstance().getMusic(music.getMusicID()) == null) {
                isAllDown = false;
                break;
            }
        }
        dvDownloadAll.setAllDownloaded(isAllDown);
        int status = 0;
        if (isAllDown) {
            status = 2;
        }
        dvDownloadAll.setDownloadStatus(col, null, status);
    }

    @OnClick({R.id.btn_back, R.id.tv_play_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.tv_play_all:
                if (adapter == null || col.getMusics() == null || col.getMusics().isEmpty()) {
                    return;
                }
                PlayCheckerTempBean checkerFlag = PalmMusicPlayer.getInstance().checkAndPlayItem(MusicFile.newMusicFiles(col.getMusics()), 0, null, adapter.getSourceEvtData());
                int result = checkerFlag.getResult();
                if (result == 0) {
                    PalmMusicPlayer.openPlayerScreen(MusicCoverRecommendMoreActivity.this, checkerFlag);
                } else if (result == -1) {
                    ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                }
                InterstitialAdManager.getInstance().triggerInterstitialDefault();
                break;
        }
    }

    @Override
    public void resetTrackView(boolean isVisibleToUser) {
        super.resetTrackView(isVisibleToUser);
        if (adapter != null) {
            adapter.resetTrackView(isVisibleToUser);
        }
    }

    @Override
    public void setTrackPointActive(boolean visible) {
        super.setTrackPointActive(visible);
        if (adapter != null) {
            ExposureTracker tracker = adapter.mVisibilityTracker;
            if (tracker != null) {
                tracker.triggerCheck(visible);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list only when truly finishing, then unregisters the adapter's
        // receiver and releases its exposure tracker.
        if (musics != null && isFinishing()) {
            musics.clear();
        }
        if (adapter != null) {
            adapter.unRegisterReceiver();
        }

        if (adapter != null) {
            ExposureTracker tracker = adapter.mVisibilityTracker;
            if (tracker != null) {
                tracker.release();
            }
        }
    }
}
