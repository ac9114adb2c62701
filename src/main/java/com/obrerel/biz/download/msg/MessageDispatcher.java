/*
 * Persistent, single-worker queue for background API messages. Callers enqueue items, which
 * tryAddItem indexes and, when they carry no tag, submitItem also stores in the database. A
 * WorkerThread wakes on notify or timeout, snapshots the ids ready for the current user and has
 * runReady pass each one to the MessageTask registered for its type, removing finished or failed
 * items and keeping deferred ones for retry. start must run first: it restores stored items under
 * seven days old and launches the worker, and until then enqueue calls, wakeUp and switchUser do
 * nothing. Collections are guarded by this object's monitor, while lock only serves waiting and
 * waking.
 */
package com.obrerel.biz.download.msg;

import android.text.TextUtils;

import app.db.schema.DownloadDatabase;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.AppUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessageDispatcher {
    /**
     * Holder idiom: the instance, and with it the handler table, is built on the first getInstance
     * call.
     */
    private static final class InstanceHolder {
        private static final MessageDispatcher instance = new MessageDispatcher();
    }

    public static MessageDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private final Object lock = new Object();
    private WorkerThread worker;
    private boolean started;
    private String userId;
    private DownloadDatabase store;
    /**
     * Set by submitItem so that the worker's next wait shrinks to one second when the network is
     * up; cleared at the start of each processing pass.
     */
    private boolean wakeRequested;

    private final Map<String, MessageTask> handlers = new HashMap<>();

    /**
     * Ids eligible to run for the current user, in submission order. tryAddItem and switchUser
     * decide membership, and removeItem drops ids.
     */
    private final List<String> readyIds = new ArrayList<>();
    private final List<MessageItem> items = new ArrayList<>();
    private final Map<String, MessageItem> itemsById = new HashMap<>();
    /**
     * For each key, the flagged items still pending, oldest first. A key is removed once its list
     * empties, so a list that is present is never empty.
     */
    private final Map<String, List<MessageSlot>> slotsByKey = new HashMap<>();
    private final Map<String, String> keysByTag = new HashMap<>();

    private void submitItem(MessageItem item) {
        if (!started) return;
        if (!tryAddItem(item)) return;
        wakeRequested = true;
        // Tagged items live only in memory, so they are lost if the process dies before they run.
        if (TextUtils.isEmpty(item.getTag())) {
            store.insertMsgRecordAsync(item);
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Returns false for an empty or duplicate id, for a flagged item that cancels against pending
     * ones, and for a tagged item whose earlier item is still waiting; otherwise it indexes the
     * item everywhere.
     */
    private synchronized boolean tryAddItem(MessageItem item) {
        if (TextUtils.isEmpty(item.getId())) return false;
        if (itemsById.containsKey(item.getId())) return false;
        if (!TextUtils.isEmpty(item.getSlotKey())) {
            new StringBuilder().append(item.getFlag()).append("");
            List<MessageSlot> slots = slotsByKey.get(item.getSlotKey());
            if (slots == null) {
                slots = new ArrayList<>();
            } else {
                if (slots.size() > 0) {
                    // the new flag equals the oldest pending one: pending changes cancel out
                    if (slots.get(0).getFlag() == item.getFlag()) {
                        // Example: pending slots are [A=1, B=0] and a new C=1 arrives. The last
                        // slot, B, is removed, and it takes only the flag-0 slots with it, leaving
                        // [A=1]. C is then rejected because A already carries the same value.
                        while (slots.size() > 1) {
                            MessageSlot ms = slots.get(slots.size() - 1);
                            MessageItem mi = itemsById.get(ms.getItemId());
                            if (mi != null) {
                                removeItem(mi);
                            }
                        }
                        return false;
                    }
                }
            }
            new StringBuilder().append(item.getFlag()).append("");
            slots.add(new MessageSlot(item.getId(), item.getFlag()));
            slotsByKey.put(item.getSlotKey(), slots);
        } else if (!TextUtils.isEmpty(item.getTag())) {
            String itemId = keysByTag.get(item.getTag());
            if (!TextUtils.isEmpty(itemId) && itemsById.containsKey(itemId)) {
                MessageItem prev = itemsById.get(itemId);
                // Status 0 means the earlier item is still waiting, so the new one adds nothing.
                // Status 1 means the earlier item is running, so the new one is queued and takes
                // over the tag.
                if (prev.getStatus() == 0) {
                    return false;
                }
            }
            keysByTag.put(item.getTag(), item.getId());
        }
        itemsById.put(item.getId(), item);
        items.add(item);
        // Items without a uid are ready at once. A uid-bound item is ready only if its uid is the
        // logged-in uid; otherwise it waits in items until switchUser selects it.
        if (TextUtils.isEmpty(item.getUid())) {
            readyIds.add(item.getId());
        } else if (UserManager.getInstance().isLoggedIn() && item.getUid().equals(UserManager.getInstance().getCurrentUid())) {
            readyIds.add(item.getId());
        }
        return true;
    }

    /**
     * Removes every slot under the key whose flag equals this item's flag, not only this item's
     * own slot, and also deletes the stored record.
     */
    private synchronized void removeItem(MessageItem item) {
        readyIds.remove(item.getId());
        itemsById.remove(item.getId());
        items.remove(item);
        if (!TextUtils.isEmpty(item.getSlotKey())) {
            List<MessageSlot> slots = slotsByKey.get(item.getSlotKey());
            if (slots != null) {
                List<MessageSlot> list = new ArrayList<>();
                for (MessageSlot ms : slots) {
                    if (ms.getFlag() == item.getFlag()) {
                        list.add(ms);
                    }
                }
                for (MessageSlot ms : list) {
                    slots.remove(ms);
                }
                if (slots.size() == 0) {
                    slotsByKey.remove(item.getSlotKey());
                }
            }
        } else if (!TextUtils.isEmpty(item.getTag())) {
            keysByTag.remove(item.getTag());
        }
        store.deleteMsgRecordAsync(item.getId());
    }

    private MessageDispatcher() {
        handlers.put("MSG_FIN_DOWNLOAD", new DownloadFinishTask());
        handlers.put("MSG_RADIO_FAVORITE", new RadioFavoriteTask());
        handlers.put("MSG_FAVORITE_SORT", new FavoriteSortTask());
        handlers.put("MSG_FOLLOW", new FollowTask());
        handlers.put("MSG_SYNC_COL", new LocalColPublishHandler());
        handlers.put("MSG_DEL_COL", new ColDeleteTask());
        handlers.put("MSG_SYNC_LOCAL_MUSIC", new LocalMusicSyncHandler());
        handlers.put("MSG_INIT_LOAD_LOCAL_COLS", new SyncColListTask());
        handlers.put("MSG_INIT_LOAD_FAVORITE", new FavoriteSyncHandler());
        handlers.put("MSG_COMMENT_LIKE", new CommentLikeTask());
        handlers.put("MSG_FOLLOWINGS", new FollowingsSyncTask());
        handlers.put("MSG_BIND_FCM_TOKEN", new FcmTokenTask());
        handlers.put("MSG_RECHARGE", new RechargeResultHandler());
        handlers.put("MSG_SUBSCRIBE", new SubscribeResultHandler());
    }

    /**
     * Runs the given snapshot in order and skips items removed since the snapshot was taken.
     * Handlers are called without holding the monitor, so enqueues can proceed meanwhile.
     */
    private void runReady(List<String> ids) {
        for (String id : ids) {
            MessageItem item;
            String currentUid;
            synchronized (this) {
                item = itemsById.get(id);
                currentUid = userId;
            }
            if (item == null) {
                continue;
            }
            if (!TextUtils.isEmpty(item.getUid()) && !item.getUid().equals(currentUid)) {
                // Meeting an item bound to another user ends the whole pass, so later ids wait for
                // the next wake-up.
                return;
            }
            MessageTask task = handlers.get(item.getType());
            if (task == null) {
                removeItem(item);
                continue;
            }
            boolean finished = true;
            try {
                item.setStatus(1);
                finished = task.handle(id, item.getData());
            } catch (ResultException e) {
                new StringBuilder().append(task.getClass().getName()).append(" excute error.");
                // Only a ResultException with code 2 keeps the item. Any other exception leaves
                // finished true, so the item is dropped, just like a type that has no handler.
                if (e.getCode() == 2) {
                    finished = false;
                }
            } catch (Exception e) {
                new StringBuilder().append(task.getClass().getName()).append("excute error.");
            }
            if (!finished) {
                item.setStatus(0);
                continue;
            }
            removeItem(item);
        }
    }

    public void enqueue(String uid, String type, String data) {
        MessageItem item = new MessageItem(uid, UUID.randomUUID().toString(), type, data, System.currentTimeMillis());
        submitItem(item);
    }

    /**
     * The key is uid_type_flag, or type_flag without a uid. For example, uid "u1", MSG_FOLLOW and
     * flag "a9" give u1_MSG_FOLLOW_a9, and value becomes 1 or 0.
     */
    public void enqueueFlagged(String uid, String type, String data, String flag, boolean value) {
        String commandKey;
        if (TextUtils.isEmpty(uid)) {
            commandKey = type + "_" + flag;
        } else {
            commandKey = uid + "_" + type + "_" + flag;
        }
        MessageItem item = new MessageItem(uid, UUID.randomUUID().toString(), type, data, System.currentTimeMillis(), commandKey, value ? 1 : 0);
        submitItem(item);
    }

    /**
     * Uses the same key format as enqueueFlagged but passes no flag value to MessageItem.
     */
    public void enqueueKeyed(String uid, String type, String data, String flag) {
        String commandKey;
        if (TextUtils.isEmpty(uid)) {
            commandKey = type + "_" + flag;
        } else {
            commandKey = uid + "_" + type + "_" + flag;
        }
        MessageItem item = new MessageItem(uid, UUID.randomUUID().toString(), type, data, System.currentTimeMillis(), commandKey);
        submitItem(item);
    }

    /**
     * Reads the newest pending slot for uid, operation and flag and returns its value, 1 or 0, or
     * -1 when nothing is pending under that key.
     */
    public synchronized int getStatus(String uid, String flag, String operation) {
        String key;
        if (TextUtils.isEmpty(uid)) {
            key = operation + "_" + flag;
        } else {
            key = uid + "_" + operation + "_" + flag;
        }
        List<MessageSlot> slots = slotsByKey.get(key);
        if (slots != null && slots.size() != 0) {
            MessageSlot slot = slots.get(slots.size() - 1);
            if (slot.getFlag() == 1) {
                return 1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Restored items go only through tryAddItem, so they are indexed but not stored again and do
     * not set wakeRequested.
     */
    public void start() {
        if (started) return;
        store = DownloadDatabase.getInstance();
        List<MessageItem> list = store.getMsgRecords();
        userId = UserManager.getInstance().getCurrentUid();
        for (MessageItem mi : list) {
            try {
                // stored messages older than seven days are dropped
                if ((mi.getCreateTime() == 0) || (System.currentTimeMillis() - mi.getCreateTime() > 604800000L)) {
                    store.deleteMsgRecordAsync(mi.getId());
                    continue;
                }
                tryAddItem(mi);
            } catch (Exception e) {
            }
        }
        worker = new WorkerThread();
        worker.setPriority(3);
        worker.start();
        started = true;
    }

    public void wakeUp() {
        if (!started) return;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Rebuilds readyIds for uid. An empty uid makes only uid-less items ready; any other uid makes
     * only that user's items ready, so uid-less items wait while a user is selected.
     */
    public synchronized void switchUser(String uid) {
        if (!started) return;
        userId = uid;
        readyIds.clear();
        for (MessageItem mi : items) {
            String id = mi.getUid();
            if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(id)) {
                readyIds.add(mi.getId());
            } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(uid) && uid.equals(id)) {
                readyIds.add(mi.getId());
            }
        }
    }

    public class WorkerThread extends Thread {
        @Override
        public void run() {
            while (true) {
                boolean isNetworkConnected = false;
                try {
                    isNetworkConnected = AppUtils3.isNetworkConnected();
                } catch (Exception ex) {
                }
                // The wait is 1 s after a submit with the network up, 60 s when ready items exist
                // and the network is up, and 5 min otherwise; wakeUp and submitItem cut any wait
                // short.
                try {
                    synchronized (lock) {
                        if (wakeRequested && isNetworkConnected) {
                            lock.wait(1000);
                        } else {
                            if (readyIds.size() > 0 && isNetworkConnected) {
                                lock.wait(60000);
                            } else {
                                lock.wait(300000);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                try {
                    wakeRequested = false;
                    List<String> snapshot;
                    // Copying under the monitor lets runReady and removeItem change readyIds
                    // without disturbing the iteration.
                    synchronized (MessageDispatcher.this) {
                        snapshot = new ArrayList<String>(readyIds);
                    }
                    runReady(snapshot);
                } catch (Exception ex) {
                }
            }
        }
    }
}
