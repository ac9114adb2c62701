/*
 * Sends analytics events by trigger type. The click, impress, visit and action helpers all go
 * through reportEvent. That method builds an event through the factory, adds the network state to
 * its data when asked, and hands the event to the manager's dispatchEvent. App-start source events
 * and event lists go to the manager's record calls instead of dispatch. A click event can also be
 * bound to a view ahead of time: the view is tagged with a key, and the event is kept in a static
 * map for that view's Context until clearEvents drops it. One lazily created instance serves all
 * callers.
 */
package app.evl.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.event.EvlManager;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.galviza.obrerel.lite.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件跟踪工具
 */
public class EvlTracker {

    /**
     * Click events bound to views, grouped by the view's Context and then by the key written into
     * the view's tracker_click tag. It is static, so it is shared by every caller, and each
     * Context's entry stays until clearEvents is called with that same Context.
     */
    private static Map<Context, Map<String, EvlEvent>> pendingEvents = new HashMap<>();

    /**
     * InstanceHolder is initialized by the JVM only on the first call, which gives lazy creation
     * of the single instance without explicit locking.
     */
    public static EvlTracker getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final EvlTracker instance = new EvlTracker();
    }

    private EvlTracker() {
    }

    /**
     * A Context that was never bound finds no map, so the call does nothing.
     */
    public void clearEvents(Context context) {
        if (pendingEvents.get(context) != null) {
            pendingEvents.get(context).clear();
            pendingEvents.remove(context);
        }
    }

    public void reportClick(String evtID) {
        reportClick(evtID, true);
    }

    public void reportClick(String evtID,boolean isNetWorkState) {
       reportEvent(evtID,"CLICK",isNetWorkState);
    }

    public void reportImpress(String evtID){
        reportImpress(evtID,true);
    }
    public void reportImpress(String evtID,boolean isNetWorkState){
        reportEvent(evtID,"IMPRESS",isNetWorkState);
    }

    /**
     * The type is passed through unchanged, so only "CLICK", "VISIT" or "IMPRESS" produce an
     * event. Any other type sends nothing, and network state is always requested.
     */
    public void reportAction(String evtID,String type){
        reportEvent(evtID,type,true);
    }

    public void reportEvent(String evtID,String type,boolean isNetWorkState){
        // A null or empty id returns before any event data is built.
        if(TextUtils.isEmpty(evtID)) return;
        EvlEvent event = null;
        EvtData evtData = new EvtData();
        // Network state is captured only when the flag is true; the one-argument overloads pass
        // true.
        if(isNetWorkState) {
            evtData.setNetworkState();
        }
        if("CLICK".equals(type)){
            new StringBuilder().append("ACT_CLICK-->").append(evtID);
            event = EvlEventFactory.buildClickEventWithData(evtID,evtData);
        }else if("VISIT".equals(type)){
            new StringBuilder().append("ACT_VISIT-->").append(evtID);
            event = EvlEventFactory.buildVisitEventWithData(evtID,evtData);
        }else if("IMPRESS".equals(type)){
            new StringBuilder().append("ACT_IMPRESS-->").append(evtID);
            event = EvlEventFactory.buildImpressEvent(evtID,evtData);
        }
        // An unrecognized type leaves event null, so the call silently sends nothing.
        if(event!=null)sendEvent(event);
    }

    public void reportVisit(String evtID){
        reportVisit(evtID,true);
    }
    public void reportVisit(String evtID,boolean isNetWorkState){
        reportEvent(evtID,"VISIT",isNetWorkState);
    }

    /**
     * Unlike reportEvent, the app-start event is stored through recordEvent rather than passed to
     * dispatchEvent.
     */
    public void reportActSource(String actSource){
        EvlEvent evtEvent = EvlEventFactory.buildAppStartEvent(new EvtData().setActSource(actSource));
        EvlManager.getInstance().recordEvent(evtEvent);
    }

    public void sendEvent(EvlEvent event) {
        EvlManager.getInstance().dispatchEvent(event);
    }


    public void sendEvents(List<EvlEvent> events) {
        EvlManager.getInstance().recordEvents(events);
    }

    /**
     * The key is the view's id as a string. A second view with the same id in the same Context
     * replaces the first view's event.
     */
    public void bindClickEvent(View view, EvlEvent clickEvent) {
        if (view != null && clickEvent != null) {
            view.setTag(R.id.tracker_click, String.valueOf(view.getId()));
            Map<String, EvlEvent> events = pendingEvents.get(view.getContext());
            // The first binding for a Context creates its inner map, which the put below then
            // stores. For an existing map that put just stores the same map again.
            if (events == null) {
                events = new HashMap<>();
            }
            events.put(String.valueOf(view.getId()), clickEvent);
            pendingEvents.put(view.getContext(), events);
        }
    }

    /**
     * Works like bindClickEvent but with a caller-chosen key, so views that share an id can still
     * be told apart. A repeated key overwrites the earlier event.
     */
    public void bindClickEventWithKey(View view, String key, EvlEvent clickEvent) {
        if (view != null && clickEvent != null) {
            view.setTag(R.id.tracker_click, key);
            Map<String, EvlEvent> events = pendingEvents.get(view.getContext());
            if (events == null) {
                events = new HashMap<>();
            }
            events.put(key, clickEvent);
            pendingEvents.put(view.getContext(), events);
        }
    }

}
