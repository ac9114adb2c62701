package com.obrerel.biz.fcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.net.ApiClient;
import app.playback.notification.MessageNotifier;
import io.reactivex.schedulers.Schedulers;
import messaging.MessageListener;
import prefs.PreferenceUtils;
import retrofit2.Response;

/**
 * The local message store: the notifications of each user, filled from the server's message/pull
 * and from pushes, kept in a small SQLite table with their read state. Queries page backwards
 * from a timestamp cursor, newest first; a page never splits the messages of one timestamp.
 */
public class MessageManager {

    private static final int PAGE_SIZE = 20;
    private static final String KEY_MAX_USER_ID = "message_max_user_msg_id_";
    private static final String KEY_MAX_DEVICE_ID = "message_max_device_msg_id";
    private static final String KEY_LAST_PULL = "message_last_pull_time";

    private static final String TABLE = "message";
    private static final String MESSAGES_IN = Message.CMD_MESSAGES_COMMENTS_IN + ", "
            + Message.CMD_MESSAGES_LIKES_IN + ", " + Message.CMD_MESSAGES_FOLLOWER_IN + ", "
            + Message.CMD_MESSAGES_MENTIONS_IN + ", " + Message.CMD_MESSAGES_BOOM_PLAY_TEAM_IN;

    private static final class InstanceHolder {
        private static final MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return InstanceHolder.instance;
    }

    /** Messages that arrived flagged to pop up and are not shown yet; saved by ItemCache. */
    public final CopyOnWriteArrayList<Message> popMessages = new CopyOnWriteArrayList<>();
    private final List<MessageListener> popupListeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean pulling = new AtomicBoolean();
    private final Gson gson = new Gson();
    private MessageDb db;

    private MessageManager() {
    }

    public void addPopup(MessageListener listener) {
        if (listener != null && !popupListeners.contains(listener)) {
            popupListeners.add(listener);
        }
    }

    public void removePopup(MessageListener listener) {
        popupListeners.remove(listener);
    }

    public void restorePopMessages() {
        String data = ItemCache.getInstance().loadPopNotification();
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            List<Message> list = gson.fromJson(data, new TypeToken<List<Message>>() {}.getType());
            popMessages.clear();
            if (list != null) {
                popMessages.addAll(list);
            }
        } catch (Exception ignored) {
        }
    }

    /** Pulls when the poll interval has passed since the last pull. */
    public void pullInBackground() {
        long last = PreferenceUtils.getLong(KEY_LAST_PULL, 0);
        if (System.currentTimeMillis() - last >= ItemCache.getInstance().getPollInterval()) {
            pullNow();
        }
    }

    /** Starts a pull on the io scheduler; a pull already running makes this a no-op. */
    public void pullNow() {
        if (!pulling.compareAndSet(false, true)) {
            return;
        }
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    pull();
                } catch (Exception ignored) {
                } finally {
                    pulling.set(false);
                }
            }
        });
    }

    /** Fetches the messages after the stored cursors and keeps them; returns how many were new. */
    int pull() throws Exception {
        String uid = UserManager.getInstance().getCurrentUid();
        long maxDevice = PreferenceUtils.getLong(KEY_MAX_DEVICE_ID, 0);
        long maxUser = PreferenceUtils.getLong(KEY_MAX_USER_ID + uid, 0);
        Response<JsonObject> rsp = ApiClient.getMessageApi().pullMessages(maxDevice, maxUser).execute();
        JsonObject body = rsp.body();
        if (body == null || !body.has("code") || body.get("code").getAsInt() != 0) {
            return 0;
        }
        PreferenceUtils.putLong(KEY_LAST_PULL, System.currentTimeMillis());
        List<Message> list = new ArrayList<>();
        if (body.has("msgs") && body.get("msgs").isJsonArray()) {
            JsonArray msgs = body.getAsJsonArray("msgs");
            for (JsonElement e : msgs) {
                list.add(gson.fromJson(e, Message.class));
            }
        }
        int added = save(uid, list);
        if (body.has("maxUserMsgID")) {
            PreferenceUtils.putLong(KEY_MAX_USER_ID + uid, body.get("maxUserMsgID").getAsLong());
        }
        if (body.has("maxDeviceMsgID")) {
            PreferenceUtils.putLong(KEY_MAX_DEVICE_ID, body.get("maxDeviceMsgID").getAsLong());
        }
        return added;
    }

    /**
     * Keeps a pushed message for the current user. Values holding JSON objects (e.g. "data") are
     * read as objects, the others as strings.
     */
    public void onPush(Map<String, String> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String value = entry.getValue();
            if (value != null && value.trim().startsWith("{")) {
                try {
                    json.add(entry.getKey(), new JsonParser().parse(value));
                    continue;
                } catch (Exception ignored) {
                }
            }
            json.addProperty(entry.getKey(), value);
        }
        List<Message> list = new ArrayList<>();
        list.add(gson.fromJson(json, Message.class));
        save(UserManager.getInstance().getCurrentUid(), list);
    }

    private int save(String uid, List<Message> messages) {
        int added = 0;
        boolean comments = false;
        final List<Message> popped = new ArrayList<>();
        SQLiteDatabase database = db().getWritableDatabase();
        for (Message message : messages) {
            if (message == null || TextUtils.isEmpty(message.getCmd())) {
                continue;
            }
            if (message.getTimestamp() <= 0) {
                message.setTimestamp(System.currentTimeMillis());
            }
            message.setReaded(false);
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("msgID", message.getMsgID());
            values.put("cmd", message.getCmd());
            values.put("readed", 0);
            values.put("timestamp", message.getTimestamp());
            values.put("json", gson.toJson(message));
            if (database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                continue;
            }
            added++;
            comments |= Message.isMessagesCommentsType(message.getCmd());
            if ("T".equals(message.getIsPop())) {
                popMessages.add(message);
                popped.add(message);
            }
        }
        if (!popped.isEmpty()) {
            ItemCache.getInstance().savePopNotification();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Message message : popped) {
                        for (MessageListener listener : popupListeners) {
                            listener.onPopMessage(message);
                        }
                    }
                }
            });
        }
        if (added > 0) {
            MessageNotifier.postMessageEvent();
        }
        if (comments) {
            // the comments screen reloads its list on this event
            LiveEventBus.get("refresh_message_comments_ui").post("refresh_message_comments_ui");
        }
        return added;
    }

    /** childType 0: content, 1: messages, 2: activity. */
    public List<Message> queryMessagesByType(String uid, int childType, String before) {
        if (childType == 0) {
            return query(uid, Message.CMD_CONTENT_IN, before);
        } else if (childType == 2) {
            return query(uid, Message.CMD_ACTIVITY_IN, before);
        }
        return query(uid, MESSAGES_IN, before);
    }

    public List<Message> queryCommentMessages(String uid, String before) {
        return query(uid, Message.CMD_MESSAGES_COMMENTS_IN, before);
    }

    public List<Message> queryLikesMessages(String uid, String before) {
        return query(uid, Message.CMD_MESSAGES_LIKES_IN, before);
    }

    public List<Message> queryFollowersMessages(String uid, String before) {
        return query(uid, Message.CMD_MESSAGES_FOLLOWER_IN, before);
    }

    public List<Message> queryMentionsMessages(String uid, String before) {
        return query(uid, Message.CMD_MESSAGES_MENTIONS_IN, before);
    }

    public List<Message> queryObreRelTeamMessages(String uid, String before) {
        return query(uid, Message.CMD_MESSAGES_BOOM_PLAY_TEAM_IN, before);
    }

    /** Marks every message of the type (a Message.MSG_TYPE_* value) read; null marks nothing. */
    public void markAsRead(String uid, String msgType) {
        String in = cmdsOf(msgType);
        if (in == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        db().getWritableDatabase().update(TABLE, values,
                "uid = ? AND readed = 0 AND cmd IN (" + in + ")", new String[]{uid(uid)});
    }

    public int countUnread(String uid, String msgType) {
        String in = cmdsOf(msgType);
        if (in == null) {
            return 0;
        }
        Cursor cursor = db().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE
                + " WHERE uid = ? AND readed = 0 AND cmd IN (" + in + ")", new String[]{uid(uid)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Drops the message the user deleted, so the next query no longer lists it. */
    public void updateLastId(String uid, long msgID) {
        db().getWritableDatabase().delete(TABLE, "uid = ? AND msgID = ?",
                new String[]{uid(uid), String.valueOf(msgID)});
    }

    private List<Message> query(String uid, String cmdIn, String before) {
        long cursorTime;
        try {
            cursorTime = Long.parseLong(before);
        } catch (Exception e) {
            cursorTime = Long.MAX_VALUE;
        }
        List<Message> list = new ArrayList<>();
        // A page takes PAGE_SIZE messages and every further one sharing the last one's timestamp,
        // so the next page, strictly older, skips none of them.
        String where = " WHERE uid = ? AND timestamp < ? AND cmd IN (" + cmdIn + ")";
        Cursor cursor = db().getReadableDatabase().rawQuery("SELECT json, readed FROM " + TABLE + where
                        + " AND timestamp >= (SELECT MIN(timestamp) FROM (SELECT timestamp FROM " + TABLE + where
                        + " ORDER BY timestamp DESC LIMIT " + PAGE_SIZE + "))"
                        + " ORDER BY timestamp DESC, msgID DESC",
                new String[]{uid(uid), String.valueOf(cursorTime), uid(uid), String.valueOf(cursorTime)});
        try {
            while (cursor.moveToNext()) {
                Message message = gson.fromJson(cursor.getString(0), Message.class);
                message.setReaded(cursor.getInt(1) == 1);
                list.add(message);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String cmdsOf(String msgType) {
        if (msgType == null) {
            return null;
        }
        switch (msgType) {
            case Message.MSG_TYPE_CONTENT:
                return Message.CMD_CONTENT_IN;
            case Message.MSG_TYPE_ACTIVITY:
                return Message.CMD_ACTIVITY_IN;
            case Message.MSG_TYPE_MESSAGE:
                return MESSAGES_IN;
            case Message.MSG_TYPE_MESSAGE_COMMENTS:
                return Message.CMD_MESSAGES_COMMENTS_IN;
            case Message.MSG_TYPE_MESSAGE_LIKES:
                return Message.CMD_MESSAGES_LIKES_IN;
            case Message.MSG_TYPE_MESSAGE_FOLLOWERS:
                return Message.CMD_MESSAGES_FOLLOWER_IN;
            case Message.MSG_TYPE_MESSAGE_MENTIONS:
                return Message.CMD_MESSAGES_MENTIONS_IN;
            case Message.MSG_TYPE_MESSAGE_BOOM_PLAY_TEAM:
                return Message.CMD_MESSAGES_BOOM_PLAY_TEAM_IN;
            default:
                return null;
        }
    }

    private static String uid(String uid) {
        return uid == null ? "" : uid;
    }

    /** The store of the running application (a new application instance opens its own). */
    private synchronized MessageDb db() {
        MusicApplication app = MusicApplication.getInstance();
        if (db == null || db.app != app) {
            db = new MessageDb(app);
        }
        return db;
    }

    private static final class MessageDb extends SQLiteOpenHelper {
        final Context app;

        MessageDb(Context context) {
            super(context, "messages.db", null, 1);
            app = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT NOT NULL, msgID INTEGER NOT NULL,"
                    + " cmd TEXT, readed INTEGER, timestamp INTEGER, json TEXT,"
                    + " PRIMARY KEY (uid, msgID))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
