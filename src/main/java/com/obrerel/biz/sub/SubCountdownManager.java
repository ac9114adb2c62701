/*
 * Process-wide countdown relay that hands ticks from any thread to listeners on the main thread.
 * update formats the remaining time into timeText and posts message 0 for a tick or 1 for the end
 * to a main-looper Handler, which calls every registered listener. Listeners live in a lazily
 * created copy-on-write list. update does nothing until at least one listener is registered. reset
 * drops the text, queued messages and all listeners.
 */
package com.obrerel.biz.sub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class SubCountdownManager {
    
    private static final SubCountdownManager INSTANCE = new SubCountdownManager();
    
    private CopyOnWriteArrayList<CountdownListener> listeners;
    private String timeText;
    
    /**
     * Runs on the main thread. It reads timeText when the message is handled, not when it was
     * sent, so two quick updates both deliver the latest text. Message 0 calls onTimeChanged and
     * message 1 calls onCountdownEnd.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for (CountdownListener listener : listeners) {
                switch (msg.what) {
                    case 0:
                        listener.onTimeChanged(timeText);
                        break;
                    case 1:
                        listener.onCountdownEnd();
                        break;
                }
            }
        }
    };
    
    private SubCountdownManager() {
        // Private constructor
    }
    
    public static SubCountdownManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Splits milliseconds into zero-padded fields. For example, 3,725,000 ms gives hours 1,
     * minutes 2, seconds 5, so "01:02:05". 65,000 ms gives "01:05", and 45,000 ms gives "00:45".
     * Hours of 100 or more print with three digits.
     */
    public String formatTime(long mss) {
        long hours = mss / (1000 * 60 * 60);
        long minutes = mss / (1000 * 60) % 60;
        long seconds = mss / 1000 % 60;
        
        String hourStr = hours < 10 ? "0" + hours : hours + "";
        String minuteStr = minutes < 10 ? "0" + minutes : minutes + "";
        String secondStr = seconds < 10 ? "0" + seconds : seconds + "";

        // The hour field appears only from one hour up. Below that, the result shows minutes and
        // seconds only.
        if (mss >= 1000 * 60 * 60) {
            return hourStr + ":" + minuteStr + ":" + secondStr;
        } else if (mss > 1000 * 60) {
            return minuteStr + ":" + secondStr;
        } else {
            return "00:" + secondStr;
        }
    }
    
    public String getTimeText() {
        return timeText;
    }
    
    /**
     * Reset countdown text, pending messages and listeners
     */
    public void reset() {
        timeText = null;
        // Passing null removes every pending tick and end message, so none reach listeners after
        // the reset.
        handler.removeCallbacksAndMessages(null);
        if (listeners != null && !listeners.isEmpty()) {
            listeners.clear();
        }
    }
    
    /**
     * Update countdown and notify listeners
     */
    public void update(long remainingTime) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        
        timeText = formatTime(remainingTime);
        // Zero or negative remaining time counts as the end of the countdown.
        if (remainingTime > 0) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(1);
        }
    }
    
    /**
     * Add countdown listener
     */
    public void addListener(CountdownListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // Duplicate listeners, by equals, are added only once, so each gets a single callback per
        // message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * Remove countdown listener
     */
    public void removeListener(CountdownListener listener) {
        if (listeners == null || listeners.isEmpty() || listener == null) {
            return;
        }
        listeners.remove(listener);
    }
    
    /**
     * Set time text directly
     */
    public void setTimeText(long remainingTime) {
        // Updates the stored text without notifying listeners; getTimeText returns it.
        timeText = formatTime(remainingTime);
    }
    
    /**
     * Interface for countdown listeners
     */
    public interface CountdownListener {
        /**
         * Called when the time changes during countdown
         * @param timeText The formatted time text
         */
        void onTimeChanged(String timeText);
        
        /**
         * Called when the countdown ends
         */
        void onCountdownEnd();
    }
}
