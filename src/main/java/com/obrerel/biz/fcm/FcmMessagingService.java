package com.obrerel.biz.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.net.ApiClient;
import io.reactivex.schedulers.Schedulers;
import prefs.PreferenceUtils;

/**
 * Receives the pushes: each message's data goes to the local message store, and a new token is
 * kept (the API settings screen shows it) and bound to this device on the message server.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MessageManager.getInstance().onPush(message.getData());
    }

    @Override
    public void onNewToken(final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        PreferenceUtils.putString("p_key_fcm_token", token);
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.getMessageApi().bindFcmToken(token).execute();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
