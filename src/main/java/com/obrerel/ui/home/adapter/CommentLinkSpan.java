/*
 * A clickable span placed over a link inside comment text. When tapped it first notifies the
 * callback with null. It then builds the source event data, using a comments-specific source only
 * when the context is the player cover screen. Finally it routes on the link type string: a
 * collection or artist page, a video detail page, one-track playback, a user's page, or a web
 * page.
 */
package com.obrerel.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.model.CommentLinkInfo;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.web.WebViewCommonActivity;
import com.obrerel.util.NavigationUtils;

import app.core.ActionCallback;

import java.util.Collections;
import java.util.List;

public class CommentLinkSpan extends ClickableSpan {

    /**
     * start and end are character offsets supplied by the caller; the span only hands them back
     * through its getters and never reads them itself.
     */
    private int start;
    private int end;
    private ActionCallback listener;
    private CommentLinkInfo linkInfo;
    private String linkType;
    private Context context;

    public CommentLinkSpan(ActionCallback listener, CommentLinkInfo info, String linkType, Context context, int start, int end) {
        this.listener = listener;
        this.linkInfo = info;
        this.linkType = linkType;
        this.context = context;
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The callback fires before any navigation and for every link type, including types that
        // match no branch below.
        listener.onAction(null);
        SourceEvtData sourceEvtData = new SourceEvtData();
        // Outside the player cover screen the event data stays a default instance, so the target
        // screens get no comments source.
        if(context instanceof MusicPlayerCoverActivity) {
            sourceEvtData =
                    new SourceEvtData(
                            "Play_Home_Comments",
                            "Play_Home_Comments");
        }
        // linkType must be non-null because equals is called on it; an unknown type does nothing
        // beyond the callback above.
        if(linkType.equals("COL")){

            // Column type 2 opens the artist page by column ID with the event data; any other type
            // opens the plain collection page and passes null.
            if (linkInfo.getItemInfo().getCol().getColType() == 2) {
                ArtistsDetailActivity.launchAndTrack(
                        context,
                        linkInfo.getItemInfo().getCol().getColID(),
                        sourceEvtData);
            } else {
                DetailColActivity.startColPageSimple(
                        context, linkInfo.getItemInfo().getCol(), null);
            }
        }else if(linkType.equals("VIDEO")){
            NavigationUtils.openVideoDetail(
                    context,
                    linkInfo.getItemInfo().getVideo().getVideoSource(),
                    linkInfo.getItemInfo().getVideo().getVideoID(),
                    true,
                    null);
        }else if(linkType.equals("MUSIC")){

            // The song is played as a one-track list at index 0 with ad triggering off, and only
            // when newMusicFile returns a non-null file.
            MusicFile music = MusicFile.newMusicFile(linkInfo.getItemInfo().getMusic());
            List<MusicFile> musicFileList = Collections.singletonList(music);
            if(music != null){
                PlayParamBean bean = new PlayParamBean();
                bean.setSelected(0);
                bean.setTrackListType(0);
                bean.setSourceEvtData(sourceEvtData);
                bean.setOkResultHandler(0);
                bean.setOnlyForPremiumHanlder(0);
                bean.setTriggerAd(false);
                PalmMusicPlayer.getInstance().playWithParams(musicFileList, bean);
            }

        }else if(linkType.equals("USER")){

            String uid=linkInfo.getItemInfo().getUser().getUid();
            ArtistsDetailActivity.launchWithOwner(context, uid,sourceEvtData);
        }else if(linkType.equals("URL")){
            String url = linkInfo.getItemInfo().getUrl();
            // URLs that isNCWeb rejects open in the common web view with an empty title; the rest
            // go to startIamArtistActivity.
            if (!WebManager.isNCWeb(url)) {
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("title_key", "");
                intent.putExtra("url_key", url);
                context.startActivity(intent);
            } else {
                WebManager.startIamArtistActivity(context, url, null);
            }
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);//去除超链接的下划线
    }



}
