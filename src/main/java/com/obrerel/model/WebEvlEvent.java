/*
 * Wraps one EvlEvent under evlUWNCEvent, adding it to NativeBaseBean's fields. The nested EvlEvent
 * holds five strings and a map of string data; all values are stored and returned as given, with
 * no checks.
 */
package com.obrerel.model;

import java.util.HashMap;

public class WebEvlEvent extends NativeBaseBean {
    private EvlEvent evlUWNCEvent;

    public EvlEvent getEvlUWNCEvent() {
        return evlUWNCEvent;
    }

    public void setEvlUWNCEvent(EvlEvent evlUWNCEvent) {
        this.evlUWNCEvent = evlUWNCEvent;
    }

    public static class EvlEvent {
        private String evlChannel;
        private String evtID;
        private String evtCat;
        private String evtTrigger;
        private String evtNetworkMode;
        /**
         * Keys and values are strings only, so numbers must be stored as text, e.g. 3 as "3";
         * HashMap also allows null keys and values.
         */
        private HashMap<String, String> evtData;

        public String getEvlChannel() {
            return evlChannel;
        }

        public String getEvtCat() {
            return evtCat;
        }

        /**
         * Returns the stored map itself, so changes a caller makes show up in this event.
         */
        public HashMap<String, String> getEvtData() {
            return evtData;
        }

        public String getEvtID() {
            return evtID;
        }

        public String getEvtNetworkMode() {
            return evtNetworkMode;
        }

        public String getEvtTrigger() {
            return evtTrigger;
        }

        public void setEvlChannel(String evlChannel) {
            this.evlChannel = evlChannel;
        }

        public void setEvtCat(String evtCat) {
            this.evtCat = evtCat;
        }

        /**
         * Keeps a reference to the given map, not a copy.
         */
        public void setEvtData(HashMap<String, String> evtData) {
            this.evtData = evtData;
        }

        public void setEvtID(String evtID) {
            this.evtID = evtID;
        }

        public void setEvtNetworkMode(String evtNetworkMode) {
            this.evtNetworkMode = evtNetworkMode;
        }

        public void setEvtTrigger(String evtTrigger) {
            this.evtTrigger = evtTrigger;
        }
    }
}
