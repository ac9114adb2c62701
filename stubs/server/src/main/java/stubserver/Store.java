/*
 * Part of the stand-in backend (stubs/server): the state it keeps while it runs (accounts,
 * sessions, verification codes, follows, blocks, comments and their likes, favourites, published
 * playlists, downloads, messages, counters). Kept in memory only; the server serialises access.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final class Account {
        long afid;
        String email, phone, pcc = "", pw, snsKey;
        String name, userName, sex = "", birthday = "", country = "", region = "", sign = "", avatar = "";
        boolean namePopClosed;
        Map<String, Integer> showRemind = new HashMap<>();
    }

    static final class Comment {
        String id, targetID, targetType, text;
        long afid, date;
        List<String> sources = new ArrayList<>();
        Set<Long> likes = new LinkedHashSet<>();
        /** A reply's thread (its top-level comment) and the comment it answers. */
        Comment parent, replyTo;
        int replies;
    }

    static final class UserCol {
        String colID, localColID, name, descr, isPrivate, icon;
        long owner, updated;
        boolean deleted;
        List<String> musics = new ArrayList<>();
    }

    static final class Msg {
        long id, to, date;
        /** One of the app's Message.CMD_* values; data holds what its screens read (comment, userInfo, music, ...). */
        String cmd, title, content;
        JsonObject data;
    }

    static final class Reward {
        long remainMs, since;
        int today;
        long day;
    }

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** follower afid -> followed afids (users, or artists by their catalog id). */
    final Map<Long, Set<Long>> following = new HashMap<>();
    final Map<Long, Set<Long>> blocked = new HashMap<>();
    final List<Comment> comments = new ArrayList<>();
    /** afid -> item type -> item ids, in the user's order. */
    final Map<Long, Map<String, LinkedHashSet<String>>> collects = new HashMap<>();
    final Map<String, UserCol> cols = new LinkedHashMap<>();
    final Map<String, Long> counters = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    /** download id -> {item type, item id, afid or ""}. */
    final Map<String, String[]> downloads = new HashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final Map<String, String> fcmTokens = new HashMap<>();
    /** afid -> the user's order of podcast label ids. */
    final Map<Long, List<String>> labelOrder = new HashMap<>();
    /** device id -> ad-free time earned by rewarded ads. */
    final Map<String, Reward> rewards = new HashMap<>();
    private long nextComment = 1, nextMsg = 1;
    // account and playlist ids go on across the servers of one process: a backend never hands an id
    // out twice, and the app keeps its users' playlists and caches by id
    private static final java.util.concurrent.atomic.AtomicLong nextAfid = new java.util.concurrent.atomic.AtomicLong(10001),
            nextCol = new java.util.concurrent.atomic.AtomicLong(8001);

    long count(String key) {
        return counters.getOrDefault(key, 0L);
    }

    long bump(String key) {
        long v = count(key) + 1;
        counters.put(key, v);
        return v;
    }

    Account newAccount() {
        Account a = new Account();
        a.afid = nextAfid.getAndIncrement();
        a.name = "User" + a.afid;
        a.userName = "user" + a.afid;
        accounts.put(a.afid, a);
        message(a.afid, "CMD_USER", "Welcome", "Your account is ready. Enjoy the music!", new JsonObject());
        return a;
    }

    String newSession(Account a) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, a.afid);
        return s;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    Account byPhone(String pcc, String phone) {
        for (Account a : accounts.values())
            if (phone.equals(a.phone) && (pcc == null || pcc.isEmpty() || pcc.equals(a.pcc))) return a;
        return null;
    }

    Account byUserName(String userName) {
        for (Account a : accounts.values()) if (userName.equalsIgnoreCase(a.userName)) return a;
        return null;
    }

    void delete(Account a) {
        accounts.remove(a.afid);
        sessions.values().removeIf(v -> v == a.afid);
        following.remove(a.afid);
        for (Set<Long> s : following.values()) s.remove(a.afid);
        collects.remove(a.afid);
        for (UserCol c : cols.values()) if (c.owner == a.afid) c.deleted = true;
    }

    /** Makes a six-digit code for the account (an e-mail, or country code + phone) and "sends" it. */
    String sendCode(String account) {
        String code = String.format("%06d", (int) (Math.random() * 1_000_000));
        codes.put(account.toLowerCase(), code);
        System.out.println("[stub server] verification code for " + account + ": " + code);
        return code;
    }

    String lastCode(String account) {
        synchronized (this) {
            return codes.get(account.toLowerCase());
        }
    }

    /** Checks the code; on success the code is used up and a token for the next step is returned. */
    String checkCode(String key, String code, String account) {
        String want = codes.get(key.toLowerCase());
        if (want == null || !want.equals(code == null ? null : code.trim())) return null;
        codes.remove(key.toLowerCase());
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    Set<Long> followingOf(long afid) {
        return following.computeIfAbsent(afid, k -> new LinkedHashSet<>());
    }

    List<Long> followers(long afid) {
        List<Long> out = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : following.entrySet()) if (e.getValue().contains(afid)) out.add(e.getKey());
        return out;
    }

    LinkedHashSet<String> collected(long afid, String type) {
        return collects.computeIfAbsent(afid, k -> new HashMap<>()).computeIfAbsent(type, k -> new LinkedHashSet<>());
    }

    int collectCount(String type, String id) {
        int n = 0;
        for (Map<String, LinkedHashSet<String>> m : collects.values()) {
            LinkedHashSet<String> s = m.get(type);
            if (s != null && s.contains(id)) n++;
        }
        return n;
    }

    int commentCount(String targetId) {
        int n = 0;
        for (Comment c : comments) if (targetId.equals(c.targetID)) n++;
        return n;
    }

    Comment comment(String targetID, String targetType, long afid, String text) {
        Comment c = new Comment();
        c.id = String.valueOf(nextComment++);
        c.targetID = targetID;
        c.targetType = targetType;
        c.afid = afid;
        c.text = text;
        c.date = System.currentTimeMillis();
        comments.add(c);
        return c;
    }

    UserCol newCol(long owner, String localColID) {
        UserCol c = new UserCol();
        c.colID = String.valueOf(nextCol.getAndIncrement());
        c.localColID = localColID;
        c.owner = owner;
        cols.put(c.colID, c);
        return c;
    }

    void message(long to, String cmd, String title, String content, JsonObject data) {
        Msg m = new Msg();
        m.id = nextMsg++;
        m.to = to;
        m.cmd = cmd;
        m.title = title;
        m.content = content;
        m.data = data;
        m.date = System.currentTimeMillis();
        msgs.add(m);
    }
}
