package com.obrerel.biz.fcm;

import com.obrerel.model.Col;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.rx.android.MainThreadScheduler;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Unread counts read from MessageManager off the main thread, and the list filters of the
 * message tabs.
 */
public class MessageCountLoader {

    public static void subscribeMessageCounts(final ListCallback callback, final String uid) {
        Observable.fromCallable(() -> {
            MessageManager manager = MessageManager.getInstance();
            return Arrays.asList(manager.countUnread(uid, Message.MSG_TYPE_CONTENT),
                    manager.countUnread(uid, Message.MSG_TYPE_MESSAGE),
                    manager.countUnread(uid, Message.MSG_TYPE_ACTIVITY));
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(callback::onResult, throwable -> { });
    }

    public static void loadCommentCount(final CountCallback callback) {
        final String uid = UserManager.getInstance().getCurrentUid();
        Observable.fromCallable(() -> MessageManager.getInstance()
                .countUnread(uid, Message.MSG_TYPE_MESSAGE_COMMENTS))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(callback::onResult, throwable -> { });
    }

    public static List<Message> filterFollowed(List<Message> messages) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (Message.CMD_FOLLOWED.equals(message.getCmd())) {
                list.add(message);
            }
        }
        return list;
    }

    public static List<Message> filterOutAds(List<Message> messages) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (!Message.CMD_AD.equals(message.getCmd())) {
                list.add(message);
            }
        }
        return list;
    }

    /** Messages about public playlists, grouped by the playlist owner's afid, in list order. */
    public static Map<String, List<Message>> groupPublicColByOwner(List<Message> messages) {
        Map<String, List<Message>> map = new LinkedHashMap<>();
        for (Message message : messages) {
            Col col = message.getCol();
            if (col == null || col.getOwner() == null || !"T".equals(message.getIsPublicCol())) {
                continue;
            }
            String owner = "" + col.getOwner().getAfid();
            List<Message> list = map.get(owner);
            if (list == null) {
                list = new ArrayList<>();
                map.put(owner, list);
            }
            list.add(message);
        }
        return map;
    }
}
