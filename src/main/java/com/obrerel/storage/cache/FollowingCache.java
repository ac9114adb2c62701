/*
 * Keeps the set of user ids the owner follows, seeded from the object cache under the owner's
 * follower path and optionally refreshed by queuing a remote request through the message
 * dispatcher. Follow state is read first from the dispatcher's status for a pending follow
 * message, and only from the local set when none is tracked. Local follows and unfollows go
 * through setFollowing, which also persists the set asynchronously. A remote list replaces the
 * set, but locally added follows are merged in so they are not lost.
 */
package com.obrerel.storage.cache;

import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.biz.download.msg.MessageSender;
import com.obrerel.model.Cache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowingCache {
    private final String ownerId;
    private Set<String> followingUids = new HashSet<>();
    private final ObjectCache cacheStore;
    /**
     * Ids followed locally through setFollowing. They are merged into every remote list in
     * onFollowingsReceived, and are dropped only by an unfollow.
     */
    private final Set<String> pendingFollowUids = new HashSet<>();

    /**
     * The cache is loaded before the remote request is queued, so a stored set is usable at once;
     * the request is sent only when requireRemote is true.
     */
    FollowingCache(String uid, ObjectCache store, boolean requireRemote) {
        ownerId = uid;
        cacheStore = store;
        loadCache();
        if(requireRemote) syncFollowings();
    }

    private void loadCache(){
        Type type = new TypeToken<Cache<HashSet<String>>>(){}.getType();
        Cache<HashSet<String>> cache =
                cacheStore.get(UserManager.getInstance().getFollowerPath(ownerId),type);
        // With no stored entry, or a null payload, the set stays empty.
        if(cache == null) return;
        Set<String> idSet = cache.getData();
        if(idSet != null){
            followingUids = idSet;
        }
    }

    private void syncFollowings() {
        try {
            JSONObject o = new JSONObject();
            o.put("afid",ownerId);
            // The request is keyed by the owner id and carries that id under "afid".
            MessageDispatcher.getInstance().enqueueKeyed(ownerId,
                    "MSG_FOLLOWINGS",
                    o.toString(),
                    "sync_followings");
        } catch (JSONException ignored) {
        }
    }

    private void saveCache(){
        if(followingUids == null) return;
        // The cast holds because every assignment to followingUids in this class stores a HashSet.
        Cache cache = new Cache<HashSet<String>>((HashSet<String>) followingUids);
        cacheStore.putAsync(UserManager.getInstance().getFollowerPath(ownerId), cache);
    }

    public void toggleFollowing(String otherId) {
        // The follow message asks for the opposite of the current state; the local set is not
        // changed here.
        boolean following = isFollowing(otherId);
        MessageSender.sendFollow(ownerId, otherId, null, !following);
    }

    public void toggleFollowingWith(String otherId, String currentUserId) {
        boolean following = isFollowing(otherId);
        MessageSender.sendFollow(ownerId, otherId, currentUserId, !following);
    }

    public boolean isFollowing(String uid) {
        int syncStatus = MessageDispatcher.getInstance().getStatus(ownerId,uid,"MSG_FOLLOW");
        // A status of -1 means the dispatcher tracks no follow message for this pair, so the local
        // set answers. Any other status counts as following only when it is 1; for example, 0
        // gives false.
        if(syncStatus == -1) {
            synchronized (this) {
                return followingUids.contains(uid);
            }
        } else {
            return syncStatus == 1;
        }
    }

    /*
    * @param following tells if uid has became a following of mine
    * */
    public synchronized void setFollowing(String uid, boolean following) {
        if(following) {
            followingUids.add(uid);
            pendingFollowUids.add(uid);
        } else {
            followingUids.remove(uid);
            pendingFollowUids.remove(uid);
        }
        // saveCache runs while the lock is held, but the write itself goes through putAsync.
        saveCache();
    }

    public void onFollowingsReceived(String fromUid, JsonObject response) {
        // Responses for any user other than the owner are ignored.
        if(!ownerId.equals(fromUid)) return;

        Gson gson = new Gson();
        JsonArray userIds = response.get("followingUids").getAsJsonArray();
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> uids = gson.fromJson(userIds, type);

        HashSet<String> newFollowings = new HashSet<>();
        for(String id : uids) newFollowings.add(id);

        synchronized (this){
            // Example: a remote list of [a, b] with pending {c} becomes {a, b, c}. The reference
            // is swapped under the lock so that isFollowing never sees a half-built set.
            newFollowings.addAll(pendingFollowUids);
            followingUids = newFollowings;
        }
        saveCache();
    }

}
