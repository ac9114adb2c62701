/*
 * Turns media-button broadcasts into commands for the shared proxy player. onReceive takes only
 * key-up events of ACTION_MEDIA_BUTTON, hands them to dispatchKeyCode with source 0, and stops an
 * ordered broadcast from reaching other receivers. dispatchKeyCode does nothing unless the player
 * has a non-empty playlist, drops the same key from a different source within 2 seconds, and maps
 * next, previous, play, pause and stop keys directly. Hook and play/pause keys go to
 * handleKeyClick, which uses a delayed Handler message to tell a single click from a double click.
 * All timing state is static, so every receiver instance and caller shares it.
 */
package com.obrerel.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;

public class MediaButtonReceiver extends BroadcastReceiver {

    private static long lastClickTime;
    private static long clickTime = 0L;
    private static long previousClickTime = 0L;

    private static long lastEventTime = 0L;
    private static long lastKeyCode = 0L;
    private static int lastSource = 0;

    // what == 1: single click (toggle play/pause), otherwise double click (next track)
    private static Handler mediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The playlist is checked again because a single-click message runs 500 ms after it is
            // queued.
            PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
            if (player != null && player.getPlaylist() != null && !player.getPlaylist().isEmpty()) {
                if (msg.what == 1) {
                    if (player.isPrepared()) {
                        player.pause();
                    } else {
                        player.playSelected(false);
                    }
                } else {
                    player.next();
                }
            }
        }
    };

    /**
     * getClass() gives the runtime class name, which is used as the log tag.
     */
    private final String tag = getClass().getName();

    public MediaButtonReceiver() {
    }

    // A second click within 500 ms cancels the pending single click and sends a double click.
    private static void handleKeyClick(int keyCode, KeyEvent event) {
        previousClickTime = lastClickTime;
        lastClickTime = clickTime = System.currentTimeMillis();
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putInt("KEY_CODE", keyCode);
        msg.setData(b);
        // The > 0 test skips equal timestamps. Example: clicks at 1000 and 1300 give a difference
        // of 300, so the queued single click is removed and a double click (next track) is sent at
        // once.
        if ((clickTime - previousClickTime) < 500 && (clickTime - previousClickTime) > 0) {
            previousClickTime = 0;
            clickTime = 0;
            msg.what = 2;
            mediaHandler.removeMessages(1);
            mediaHandler.sendMessage(msg);
        } else {
            // A first click held 501 ms or longer queues nothing.
            if ((event.getEventTime() - event.getDownTime()) < 501) {
                msg.what = 1;
                mediaHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    public static void dispatchKeyCode(int keyCode, KeyEvent event, int source) {
        PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
        if (player != null && player.getPlaylist() != null && !player.getPlaylist().isEmpty()) {
            long currentTime = System.currentTimeMillis();
            // Ignore the same key coming from another source within 2 seconds
            if (source != lastSource) {
                // A repeat from the same source always passes. Example: NEXT from source 0 at 0 ms
                // and NEXT from source 1 at 1500 ms drops the second, and the stored state stays
                // unchanged.
                if ((currentTime - lastEventTime) < 2000 && keyCode == lastKeyCode) {
                    return;
                }
            }
            lastSource = source;
            lastEventTime = currentTime;
            lastKeyCode = keyCode;
            if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
                player.next();
            } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
                player.previous(true);
            } else if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode || KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
                handleKeyClick(keyCode, event);
            } else if (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode && !player.isPrepared()) {
                player.playSelected(false);
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode && player.isPrepared()) {
                player.pause();
            } else if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode && player.isPrepared()) {
                player.stop();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String intentAction = intent.getAction();
            KeyEvent event = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");

            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) && event != null) {
                // Only ACTION_UP is handled, so each press is dispatched once rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    new StringBuilder().append("MediaButtonReceiver keycode=").append(event.getAction());
                    dispatchKeyCode(event.getKeyCode(), event, 0);
                    // The abort is done only for ordered broadcasts, and it keeps lower-priority
                    // receivers from also handling the key.
                    if (isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(tag, "Failed to handle media button", e);
        }
    }

}
