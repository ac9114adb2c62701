/*
 * Row form of an EvlEvent for the RoomEvlEvent table, with one field per column and a getter and
 * setter for each. The event-taking constructor copies every value across and turns the event data
 * into JSON text, so the row stores a string where the event holds an object.
 */
package com.obrerel.biz.evl.room;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.util.JsonUtils;

import java.io.Serializable;

public class RoomEvlEvent implements Serializable {

    /**
     * Maps to the TEXT NOT NULL primary key column, so each stored row needs a distinct non-null
     * id.
     */
    private String id;

    private String evtID;

    private String evtData;

    private long evtTs;

    private String evtTrigger;

    private String evtCat;

    private String afid;

    /**
     * Stays -1 only on the no-argument path; the EvlEvent constructor always overwrites it. Like
     * curSubIsTrial and postState, it is stored as INTEGER NOT NULL.
     */
    private int curSubType = -1;

    private int curSubIsTrial;

    private int postState;

    public RoomEvlEvent() {
    }

    /**
     * Reads each value from the event once; evtData becomes whatever JsonUtils.toJson returns for
     * the event's data, and later reassignments on the event do not reach this row.
     */
    public RoomEvlEvent(EvlEvent event) {
        this.id = event.getId();
        this.evtID = event.getEvtID();
        this.evtData = JsonUtils.toJson(event.getEvtData());
        this.evtTs = event.getEvtTs();
        this.evtTrigger = event.getEvtTrigger();
        this.evtCat = event.getEvtCat();
        this.afid = event.getAfid();
        this.curSubType = event.getCurSubType();
        this.curSubIsTrial = event.getCurSubIsTrial();
        this.postState = event.getPostState();
    }

    public String getAfid() {
        return afid;
    }

    public int getCurSubIsTrial() {
        return curSubIsTrial;
    }

    public int getCurSubType() {
        return curSubType;
    }

    public String getEvtCat() {
        return evtCat;
    }

    /**
     * Returns the stored JSON text, not the data object; callers must parse it back themselves.
     */
    public String getEvtData() {
        return evtData;
    }

    public String getEvtID() {
        return evtID;
    }

    public String getEvtTrigger() {
        return evtTrigger;
    }

    public long getEvtTs() {
        return evtTs;
    }

    public String getId() {
        return id;
    }

    public int getPostState() {
        return postState;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public void setCurSubIsTrial(int curSubIsTrial) {
        this.curSubIsTrial = curSubIsTrial;
    }

    public void setCurSubType(int curSubType) {
        this.curSubType = curSubType;
    }

    public void setEvtCat(String evtCat) {
        this.evtCat = evtCat;
    }

    public void setEvtData(String evtData) {
        this.evtData = evtData;
    }

    public void setEvtID(String evtID) {
        this.evtID = evtID;
    }

    public void setEvtTrigger(String evtTrigger) {
        this.evtTrigger = evtTrigger;
    }

    public void setEvtTs(long evtTs) {
        this.evtTs = evtTs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPostState(int postState) {
        this.postState = postState;
    }
}
