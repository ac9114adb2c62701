/*
 * Opens a download flow for an item passed as JSON in intent extras, chosen by the "itemType"
 * extra: COL, MUSIC or VIDEO. An empty or unknown type finishes at once. A "close_web_download"
 * event bus message also finishes the activity. The video path finishes right after starting the
 * download. The collection path finishes when its dialog is dismissed, or at once if no dialog is
 * returned. The music path finishes only when checkAndDownload returns false.
 */
package com.obrerel.ui.web;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.widget.BlurCommonDialog.ColDetailDialogs;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.VideoHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;

import java.util.List;

public class WebViewDownloadActivity extends TransBaseActivity {
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_download);
        dispatchItemType();
        LiveEventBus.get("close_web_download").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                finish();
            }
        });
    }

    private ActionCallback finishCallback = new ActionCallback() {
        @Override
        public void onAction(Object param) {
            finish();
        }
    };

    private void openVideoDownload() {
        String videoJson = getIntent().getStringExtra("videoJson");
        Video video = gson.fromJson(videoJson, Video.class);

        VideoHelper.downloadVideo(this, video, false);

        finish();
    }

    /**
     * gson is created here, before any open method runs, because each of them parses its extras
     * with it.
     */
    private void dispatchItemType() {
        String itemType = getIntent().getStringExtra("itemType");
        if (TextUtils.isEmpty(itemType)) {
            finish();
            return;
        }
        gson = new Gson();
        switch (itemType) {
            case "COL":
                openColDownload();
                break;
            case "MUSIC":
                openMusicDownload();
                break;
            case "VIDEO":
                openVideoDownload();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * The collection and its music list are saved into ItemCache, keyed by the collection id and
     * local id, before the selection dialog opens with download source "Other".
     */
    private void openColDownload() {
        String colDetailJson = getIntent().getStringExtra("colDetailJson");
        String musicListJson = getIntent().getStringExtra("musicListJson");
        ColDetail colDetail = gson.fromJson(colDetailJson, ColDetail.class);
        List<Music> musicList = gson.fromJson(musicListJson, new TypeToken<List<Music>>() {
        }.getType());
        ItemCache.getInstance().saveColDetail(colDetail);
        ItemCache.getInstance().saveMusics(colDetail.getColID(), colDetail.getLocalColID(), musicList, 0);
        SourceEvtData sourceEvtData = new SourceEvtData();
        sourceEvtData.setDownloadSource("Other");
        Dialog dialog = ColDetailDialogs.showDownloadSelectDialog(this, colDetail, sourceEvtData);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * When checkAndDownload returns true, this activity stays open.
     */
    private void openMusicDownload() {
        String musicJson = getIntent().getStringExtra("musicJson");
        Music music = gson.fromJson(musicJson, Music.class);
        MusicFile musicFile = MusicFile.newMusicFile(music);

        if (!MusicOperateDialog.checkAndDownload(this, musicFile, null, null)) {
            finish();
        }
    }
}
