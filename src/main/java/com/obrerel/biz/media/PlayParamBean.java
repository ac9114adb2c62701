package com.obrerel.biz.media;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Item;

/**
 * What a play request asks of PalmMusicPlayer.playWithParams: the index to start at, the kind of
 * track list, the collection it comes from, how to answer an allowed play (okResultHandler) and a
 * premium-only one (onlyForPremiumHanlder), whether an interstitial may follow, and a callback
 * that gets the result of the play check.
 */
public class PlayParamBean {

    private int selected;
    private int trackListType;
    private Item item;
    private SourceEvtData sourceEvtData;
    private int okResultHandler;
    private int onlyForPremiumHanlder;
    private boolean triggerAd;
    private PlayCallback callBack;

    public interface PlayCallback {
        void playCallBack(PlayCheckerTempBean result);
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getTrackListType() {
        return trackListType;
    }

    public void setTrackListType(int trackListType) {
        this.trackListType = trackListType;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public int getOkResultHandler() {
        return okResultHandler;
    }

    public void setOkResultHandler(int okResultHandler) {
        this.okResultHandler = okResultHandler;
    }

    public int getOnlyForPremiumHanlder() {
        return onlyForPremiumHanlder;
    }

    public void setOnlyForPremiumHanlder(int onlyForPremiumHanlder) {
        this.onlyForPremiumHanlder = onlyForPremiumHanlder;
    }

    public boolean isTriggerAd() {
        return triggerAd;
    }

    public void setTriggerAd(boolean triggerAd) {
        this.triggerAd = triggerAd;
    }

    public PlayCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(PlayCallback callBack) {
        this.callBack = callBack;
    }
}
