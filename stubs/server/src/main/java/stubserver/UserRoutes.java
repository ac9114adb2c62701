/*
 * Part of the stand-in backend (stubs/server): the endpoints that read or change the running
 * state: sign-up, log-in, password reset, social log-in, profile, avatar and image uploads,
 * account deletion, people and follows, comments and likes, favourites, published playlists,
 * downloads, messages, share records, feedback, event logs, rewarded-ad time and subscriptions.
 * Purchases are never confirmed here: every account stays unpaid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import static stubserver.J.o;
import static stubserver.J.str;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.NOT_FOUND;
import static stubserver.StubServer.data;
import static stubserver.StubServer.ok;

/**
 * Fills the server's route map with handlers that read a request's fields, find the caller with
 * user, which refuses with 2000 without a session and 2005 for an unknown one, or with optUser,
 * which gives null, and then read or change the shared Store. A thrown Fail becomes the answer's
 * code and desc. Sign-up and password reset use a token issued by a code check, and binding uses
 * one issued with its code; each removes its token, so it works once. Replies join their thread's
 * top comment, and new likes, replies and follows can message the other account.
 */
final class UserRoutes {
    static final long REWARD_MS = 30 * 60 * 1000L;
    private static final int REWARDS_PER_DAY = 3;

    private final Catalog c;
    private final Store st;

    UserRoutes(Catalog c, Store st) {
        this.c = c;
        this.st = st;
    }

    // ---- shared helpers ------------------------------------------------------------------------

    /** The logged-in account: 2000 without a session, 2005 when the session is unknown or ended. */
    static Store.Account user(Store st, StubServer.Req q) {
        String s = q.session();
        if (s == null || s.isEmpty()) throw new Fail(StubServer.NEED_LOGIN, "Please log in first");
        Long afid = st.sessions.get(s);
        Store.Account a = afid == null ? null : st.accounts.get(afid);
        if (a == null) throw new Fail(StubServer.SESSION_EXPIRED, "Your session has expired. Please log in again.");
        return a;
    }

    static Store.Account optUser(Store st, StubServer.Req q) {
        Long afid = q.session() == null ? null : st.sessions.get(q.session());
        return afid == null ? null : st.accounts.get(afid);
    }

    /** The subscription state of every account: none. */
    static JsonObject unpaid() {
        return o("curSubType", 0, "curSubIsTrial", 0, "isVip", 0, "serverTms", System.currentTimeMillis(),
                "subItems", new JsonArray());
    }

    /**
     * A field the app sends as JSON, or as JSON whose bytes were encoded (Base64), possibly after
     * gzip, as GzipUtil and the id-list encoder do.
     */
    static String decode(String s) {
        if (s == null) return null;
        String t = s.trim();
        if (t.isEmpty() || t.startsWith("[") || t.startsWith("{")) return t;
        if (!t.matches("[A-Za-z0-9+/=_\\-\\s]+")) return t;
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(t.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return t;
        }
        if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
                b = StubServer.readAll(in);
            } catch (IOException e) {
                return t;
            }
        }
        String d = new String(b, StandardCharsets.UTF_8).trim();
        // a plain id list such as "1001" is also valid Base64: keep it unless it decoded to JSON
        return d.startsWith("[") || d.startsWith("{") ? d : t;
    }

    /** Ids from a JSON array (plain or encoded) or a comma-separated list. */
    static List<String> decodeIds(String s) {
        List<String> out = new ArrayList<>();
        String t = decode(s);
        if (t == null || t.isEmpty()) return out;
        if (t.startsWith("[")) {
            for (JsonElement e : new JsonParser().parse(t).getAsJsonArray()) out.add(e.getAsString());
        } else {
            for (String x : t.split("[,;\\s]+")) if (!x.isEmpty()) out.add(x);
        }
        return out;
    }

    static JsonObject people(Store st, Store.Account a, Store.Account viewer) {
        return o("afid", a.afid, "name", a.name, "userName", a.userName, "avatar", a.avatar, "sex", a.sex,
                "sign", a.sign, "countryCode", a.pcc, "followerCount", st.followers(a.afid).size(),
                "followingCount", st.followingOf(a.afid).size(), "isVip", "F", "vipType", "", "subType", 0,
                "isFollowed", viewer != null && st.followingOf(viewer.afid).contains(a.afid) ? "T" : "F");
    }

    /** An artist as a person; artists are followed by their catalog id. */
    static JsonObject artistPeople(Store st, JsonObject artist, Store.Account viewer) {
        long id = J.num(artist, "id");
        return o("afid", id, "name", str(artist, "name"), "userName", str(artist, "name").replace(" ", "").toLowerCase(),
                "avatar", Catalog.img("r", str(artist, "id")), "sex", str(artist, "sex"), "verifiedInfo", "Artist",
                "followerCount", st.followers(id).size(), "followingCount", 0, "isVip", "F", "vipType", str(artist, "vipType"),
                "isFollowed", viewer != null && st.followingOf(viewer.afid).contains(id) ? "T" : "F");
    }

    private JsonObject userJson(Store.Account a) {
        return o("afid", a.afid, "name", a.name, "userName", a.userName, "avatar", a.avatar, "bigAvatar", a.avatar,
                "picColor", a.avatar.isEmpty() ? "" : Media.color(a.avatar), "sign", a.sign, "birthday", a.birthday,
                "sex", a.sex, "country", a.country, "region", a.region, "countryCode", a.pcc,
                "phoneCountryCode", a.pcc, "email", a.email, "phone", a.phone, "followerCount", st.followers(a.afid).size(),
                "followingCount", st.followingOf(a.afid).size(), "isVip", "F", "vipType", "", "status", 0, "coin", 0,
                "canChangeUserName", true, "changeCountryCode", true, "openUserNamePop", a.namePopClosed ? "F" : "T");
    }

    private JsonObject auth(Store.Account a, boolean isNew) {
        String s = st.newSession(a);
        return ok("sessionID", s, "token", s, "user", userJson(a), "isNewUser", isNew ? "T" : "F",
                "subDetailInfo", unpaid(), "playVideoCoin", 0);
    }

    /** Where a phone's code is kept: country code and number run together, e.g. "2348012345678". */
    private static String phoneKey(StubServer.Req q) {
        return q.s("phoneCountryCode", "") + q.need("phone");
    }

    /** The account a token stands for: the e-mail, or "+" country code, a space and the number. */
    private static String phoneAccount(StubServer.Req q) {
        return "+" + q.s("phoneCountryCode", "") + " " + q.need("phone");
    }

    private String token(String key, String code, String account) {
        String t = st.checkCode(key, code, account);
        if (t == null) throw new Fail(NOT_FOUND, "The verification code is incorrect");
        return t;
    }

    private static void password(String pw) {
        if (pw == null || pw.length() < 6) throw new Fail(NOT_FOUND, "The password needs at least 6 characters");
    }

    /** Checks that the id names an existing item of the type; COL covers every collection. */
    private void exists(String type, String id) {
        switch (type) {
            case Catalog.MUSIC:
                Catalog.find(c.songs, id, "song");
                break;
            case Catalog.VIDEO:
                Catalog.find(c.videos, id, "video");
                break;
            case Catalog.SHOW:
                Catalog.find(c.shows, id, "show");
                break;
            case Catalog.EPISODE:
                Catalog.find(c.episodes, id, "episode");
                break;
            case "MY_PROFILE_SHARE":
            case "OTHER_PROFILE_SHARE":
                if (st.accounts.keySet().stream().noneMatch(k -> String.valueOf(k).equals(id)))
                    throw new Fail(NOT_FOUND, "This user does not exist");
                break;
            default:
                c.anyCol(id);
        }
    }

    private JsonObject commentJson(Store.Comment cm, Store.Account viewer) {
        Store.Account a = st.accounts.get(cm.afid);
        JsonObject o = o("commentID", cm.id, "comment", cm.text, "sources", cm.sources, "addDate", cm.date,
                "targetType", cm.targetType, "itemType", cm.targetType, "afid", cm.afid,
                "likeCount", cm.likes.size(), "chatCount", (cm.parent != null ? cm.parent : cm).replies,
                "isLike", viewer != null && cm.likes.contains(viewer.afid) ? "T" : "F");
        try {
            o.addProperty("targetID", Integer.parseInt(cm.targetID));
        } catch (NumberFormatException ignored) {
            // targetID is numeric in the app's bean; other ids are left out
        }
        if (a != null) {
            o.addProperty("name", a.name);
            o.addProperty("userName", a.userName);
            o.addProperty("avatar", a.avatar);
            o.addProperty("sex", a.sex);
        }
        if (cm.replyTo != null) o.add("beComment", commentJson(cm.replyTo, viewer));
        return o;
    }

    /** A comment message's data: the comment, who acted, and the commented item under its kind. */
    private JsonObject msgData(Store.Comment cm, Store.Account from, JsonObject comment) {
        JsonObject d = o("comment", comment, "userInfo", people(st, from, null));
        try {
            switch (cm.targetType) {
                case Catalog.MUSIC:
                    d.add("music", c.music(Catalog.find(c.songs, cm.targetID, "song")));
                    break;
                case Catalog.VIDEO:
                    d.add("video", c.video(Catalog.find(c.videos, cm.targetID, "video")));
                    break;
                case Catalog.SHOW:
                    d.add("show", c.show(Catalog.find(c.shows, cm.targetID, "show")));
                    break;
                case Catalog.EPISODE:
                    d.add("episode", c.episode(Catalog.find(c.episodes, cm.targetID, "episode")));
                    break;
                default:
                    d.add("col", c.anyCol(cm.targetID));
            }
        } catch (Fail gone) {
            // a deleted playlist: the message keeps the comment alone
        }
        return d;
    }

    /** The commented item itself (song, video, show, episode or collection). */
    private JsonObject itemDetail(String type, String id) {
        switch (type) {
            case Catalog.MUSIC:
                return c.music(Catalog.find(c.songs, id, "song"));
            case Catalog.VIDEO:
                return c.video(Catalog.find(c.videos, id, "video"));
            case Catalog.SHOW:
                return c.show(Catalog.find(c.shows, id, "show"));
            case Catalog.EPISODE:
                return c.episode(Catalog.find(c.episodes, id, "episode"));
            default:
                return c.anyCol(id);
        }
    }

    private Store.Comment findComment(String id) {
        for (Store.Comment cm : st.comments) if (cm.id.equals(id)) return cm;
        throw new Fail(NOT_FOUND, "This comment has been deleted");
    }

    /** Comments visible to the viewer: not by someone the viewer blocked. */
    private List<Store.Comment> visible(Store.Account viewer, java.util.function.Predicate<Store.Comment> f) {
        return st.comments.stream().filter(f)
                .filter(cm -> viewer == null || !st.blocked.getOrDefault(viewer.afid, new LinkedHashSet<>()).contains(cm.afid))
                .collect(Collectors.toList());
    }

    private static <T> List<T> newestFirst(List<T> l) {
        List<T> r = new ArrayList<>(l);
        java.util.Collections.reverse(r);
        return r;
    }

    private String saveImage(StubServer.Req q) {
        if (q.files.isEmpty()) throw new Fail(NOT_FOUND, "No image was sent");
        byte[] b = q.files.values().iterator().next();
        String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "png" : "jpg";
        String name = "up" + st.bump("upload") + "." + ext;
        st.images.put(name, b);
        return "img/" + name;
    }

    private Store.Reward reward(StubServer.Req q) {
        Store.Reward r = st.rewards.computeIfAbsent(q.s("deviceID", q.s("androidId", "device")), k -> new Store.Reward());
        long day = System.currentTimeMillis() / 86_400_000L;
        if (r.day != day) {
            r.day = day;
            r.today = 0;
        }
        return r;
    }

    private static long remain(Store.Reward r) {
        return r.since == 0 ? r.remainMs : Math.max(0, r.remainMs - (System.currentTimeMillis() - r.since));
    }

    private JsonObject deviceSub(StubServer.Req q, Store.Reward r) {
        // 7: the app's 30-minute premium type, the ad-free time rewarded ads earn
        return o("deviceID", q.s("deviceID", ""), "curSubType", remain(r) > 0 ? 7 : 0, "curSubIsTrial", 0,
                "remainTime", remain(r), "pauseState", r.since == 0 && r.remainMs > 0 ? 1 : 0, "subItems", new JsonArray());
    }

    private JsonObject pauseOrResume(StubServer.Req q, boolean resume) {
        Store.Reward r = reward(q);
        long left = remain(r);
        r.remainMs = left;
        r.since = resume && left > 0 ? System.currentTimeMillis() : 0;
        return data(o("openAdSub", r.since != 0, "deviceSub", deviceSub(q, r), "totalAdSubRemainTime", left));
    }

    private JsonObject preDownload(StubServer.Req q) {
        String type = q.s("itemType", Catalog.MUSIC), id = q.need("itemID");
        exists(type, id);
        JsonObject song = c.songs.get(id);
        if (song != null && (Catalog.permission(song) & 0x8) == 0)
            throw new Fail(StubServer.DOWNLOAD_NEEDS_SUB, "This song can be downloaded with a subscription");
        // the app names its download; the finished report comes back under that id
        String downloadID = q.s("downloadID", UUID.randomUUID().toString().replace("-", ""));
        Store.Account me = optUser(st, q);
        st.downloads.put(downloadID, new String[]{type, id, me == null ? "" : String.valueOf(me.afid)});
        return o("downloadID", downloadID, "downloadAddr", "dl/" + downloadID, "coin", "0", "remainCoin", "0");
    }

    // ---- routes ---------------------------------------------------------------------------------

    void register(Map<String, Function<StubServer.Req, JsonObject>> r) {
        // verification codes and tokens
        r.put("auth/getRegEmailVerifyCode", q -> {
            String email = q.need("email");
            if (st.byEmail(email) != null) throw new Fail(NOT_FOUND, "This e-mail is already registered");
            st.sendCode(email);
            return ok("verifyCodeType", 1);
        });
        r.put("auth/getFindEmailPwVerifyCode", q -> {
            String email = q.need("email");
            if (st.byEmail(email) == null) throw new Fail(NOT_FOUND, "No account uses this e-mail");
            st.sendCode(email);
            return ok("verifyCodeType", 1);
        });
        Function<StubServer.Req, JsonObject> phoneCode = q -> {
            st.sendCode(phoneKey(q));
            return ok("verifyCodeType", q.i("verifyCodeType", 1));
        };
        r.put("auth/getVerifyCodeByType", phoneCode);
        r.put("auth/getWhatsAppVerifyCode", phoneCode);
        r.put("auth/checkRegEmailVerifyCode", q -> ok("token", token(q.need("email"), q.s("verifyCode"), q.need("email"))));
        r.put("auth/checkEmailFPWVerifyCode", q -> ok("token", token(q.need("email"), q.s("verifyCode"), q.need("email"))));
        r.put("auth/checkRegPhoneVerifyCode", q -> {
            if (st.byPhone(q.s("phoneCountryCode"), q.need("phone")) != null)
                throw new Fail(NOT_FOUND, "This phone number is already registered");
            return ok("token", token(phoneKey(q), q.s("verifyCode"), phoneAccount(q)));
        });
        r.put("auth/checkFPWVerifyCode", q -> {
            if (st.byPhone(q.s("phoneCountryCode"), q.need("phone")) == null)
                throw new Fail(NOT_FOUND, "No account uses this phone number");
            return ok("token", token(phoneKey(q), q.s("verifyCode"), phoneAccount(q)));
        });

        // sign-up, log-in, reset, social log-in, log-out
        Function<StubServer.Req, JsonObject> register = q -> {
            String account = st.tokens.remove(q.need("token"));
            if (account == null) throw new Fail(NOT_FOUND, "The verification has expired. Please start again.");
            password(q.s("pw"));
            Store.Account a = st.newAccount();
            if (account.startsWith("+")) {
                a.pcc = account.substring(1, account.indexOf(' '));
                a.phone = account.substring(account.indexOf(' ') + 1);
            } else {
                a.email = account;
            }
            a.pw = q.s("pw");
            return auth(a, true);
        };
        r.put("auth/encrypt/regByEmailToken", register);
        r.put("auth/encrypt/regByToken", register);
        r.put("auth/encrypt/emailLogin", q -> {
            Store.Account a = st.byEmail(q.need("email"));
            if (a == null) throw new Fail(NOT_FOUND, "No account uses this e-mail");
            if (!a.pw.equals(q.s("pw"))) throw new Fail(NOT_FOUND, "Incorrect password");
            return auth(a, false);
        });
        r.put("auth/encrypt/phoneLogin", q -> {
            Store.Account a = st.byPhone(q.s("phoneCountryCode"), q.need("phone"));
            if (a == null) throw new Fail(NOT_FOUND, "No account uses this phone number");
            if (!a.pw.equals(q.s("pw"))) throw new Fail(NOT_FOUND, "Incorrect password");
            return auth(a, false);
        });
        r.put("auth/encrypt/snsAuthV1", q -> {
            String key = q.need("accountType") + ":" + q.need("identityToken");
            for (Store.Account a : st.accounts.values()) if (key.equals(a.snsKey)) return auth(a, false);
            Store.Account a = st.newAccount();
            a.snsKey = key;
            return auth(a, true);
        });
        r.put("auth/fpwByToken", q -> {
            String account = st.tokens.remove(q.need("token"));
            if (account == null) throw new Fail(NOT_FOUND, "The verification has expired. Please start again.");
            // the screens send the new password as ContentCodec encodes it: Base64 of its UTF-8 bytes
            String pw;
            try {
                pw = new String(Base64.getDecoder().decode(q.need("newPw")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new Fail(NOT_FOUND, "The password could not be read");
            }
            password(pw);
            Store.Account a = account.startsWith("+") ? st.byPhone(account.substring(1, account.indexOf(' ')),
                    account.substring(account.indexOf(' ') + 1)) : st.byEmail(account);
            if (a == null) throw new Fail(NOT_FOUND, "No account found");
            a.pw = pw;
            st.sessions.values().removeIf(v -> v == a.afid);
            return ok("token", "");
        });
        r.put("auth/logout", q -> {
            if (q.session() != null) st.sessions.remove(q.session());
            return ok();
        });
        r.put("user/updatePw", q -> {
            Store.Account a = user(st, q);
            if (a.pw != null && !a.pw.equals(q.s("pw"))) throw new Fail(NOT_FOUND, "Incorrect password");
            password(q.s("newPw"));
            a.pw = q.s("newPw");
            return ok();
        });
        // binding an e-mail or a phone to the logged-in account: a code to it, then code + password
        r.put("user/getBindEmailVerifyCode", q -> {
            user(st, q);
            String email = q.need("email");
            if (st.byEmail(email) != null) throw new Fail(NOT_FOUND, "This e-mail is already registered");
            st.sendCode(email);
            String t = UUID.randomUUID().toString();
            st.tokens.put(t, email);
            return ok("token", t, "verifyCodeType", 1);
        });
        r.put("user/getBindPhoneVerifyCode", q -> {
            user(st, q);
            if (st.byPhone(q.s("phoneCountryCode"), q.need("phone")) != null)
                throw new Fail(NOT_FOUND, "This phone number is already registered");
            st.sendCode(phoneKey(q));
            String t = UUID.randomUUID().toString();
            st.tokens.put(t, phoneAccount(q));
            return ok("token", t);
        });
        Function<StubServer.Req, JsonObject> bind = q -> {
            Store.Account a = user(st, q);
            String account = st.tokens.get(q.need("token"));
            if (account == null) throw new Fail(NOT_FOUND, "The verification has expired. Please start again.");
            boolean phone = account.startsWith("+");
            String key = phone ? account.substring(1).replace(" ", "") : account;
            if (a.pw != null && !a.pw.equals(q.s("pw"))) throw new Fail(NOT_FOUND, "Incorrect password");
            password(q.s("pw"));
            st.tokens.remove(token(key, q.s("verifyCode"), account));
            a.pw = q.s("pw");
            st.tokens.remove(q.need("token"));
            if (phone) {
                a.pcc = account.substring(1, account.indexOf(' '));
                a.phone = account.substring(account.indexOf(' ') + 1);
            } else {
                a.email = account;
            }
            return ok("user", userJson(a));
        };
        r.put("user/encrypt/bindEmailByToken", bind);
        r.put("user/bindPhoneByToken", bind);
        r.put("user/encrypt/deleteUser", q -> {
            Store.Account a = user(st, q);
            if (a.pw != null && !a.pw.equals(q.s("pw"))) throw new Fail(NOT_FOUND, "Incorrect password");
            st.delete(a);
            return ok();
        });

        // profile
        r.put("user/updateUserInfo", q -> {
            Store.Account a = user(st, q);
            String userName = q.s("userName");
            if (userName != null && !userName.isEmpty() && !userName.equalsIgnoreCase(a.userName)) {
                if (!userName.matches("[A-Za-z0-9_.]{3,30}"))
                    throw new Fail(StubServer.NAME_INVALID, "Use 3 to 30 letters, digits, '_' or '.'");
                if (st.byUserName(userName) != null) {
                    String free = userName;
                    for (int i = 1; st.byUserName(free) != null; i++) free = userName + i;
                    return o("code", StubServer.NAME_TAKEN, "desc", "This user name is taken. Use " + free + "?", "userName", free);
                }
                a.userName = userName;
            }
            if (q.s("name") != null && !q.s("name").isEmpty()) a.name = q.s("name");
            if (q.s("birthday") != null) a.birthday = q.s("birthday");
            if (q.s("sex") != null) a.sex = q.s("sex");
            if (q.s("country") != null) a.country = q.s("country");
            if (q.s("region") != null) a.region = q.s("region");
            if (q.s("sign") != null) a.sign = q.s("sign");
            return ok("userName", a.userName);
        });
        r.put("user/updateUserCountryCode", q -> {
            user(st, q).pcc = q.need("phoneCountryCode");
            return ok();
        });
        r.put("user/closeUserNamePop", q -> {
            user(st, q).namePopClosed = true;
            return ok();
        });
        r.put("user/getMutabUserInfo", q -> {
            Store.Account a = user(st, q);
            return ok("coin", 0, "coupons", 0, "grade", 0, "score", 0, "vipType", "", "remainTotalTimes", 0,
                    "followerCount", String.valueOf(st.followers(a.afid).size()),
                    "followingCount", String.valueOf(st.followingOf(a.afid).size()), "subDetailInfo", unpaid());
        });
        r.put("upload/uploadAvatar", q -> {
            Store.Account a = user(st, q);
            a.avatar = saveImage(q);
            return ok("avatar", a.avatar, "bigAvatar", a.avatar, "iconMagicUrl", "", "picColor", Media.color(a.avatar));
        });
        r.put("upload/uploadFile", q -> {
            String img = saveImage(q);
            return ok("sourceID", img, "avatar", img, "bigAvatar", img, "iconMagicUrl", "", "picColor", Media.color(img));
        });
        r.put("upload/uploadColPic", q -> {
            user(st, q);
            String img = saveImage(q);
            return ok("smIconID", img, "lowIconID", img, "bigIconID", img, "bannerID1", img, "iconMagicUrl", "",
                    "picColor", Media.color(img), "bgc", Media.color(img));
        });

        // people and follows
        r.put("item/getPeopleInfo", q -> {
            Store.Account me = optUser(st, q);
            String id = q.s("afid", "");
            if (!c.artists.containsKey(id) && c.artists.containsKey(q.s("colID", ""))) id = q.s("colID");
            if (c.artists.containsKey(id)) {
                JsonObject info = c.artist(c.artists.get(id));
                List<JsonObject> songs = c.songsOfArtist(id), albums = c.albumsOfArtist(id), videos = c.videosOfArtist(id);
                info.addProperty("songCount", songs.size());
                info.addProperty("albumCount", albums.size());
                info.addProperty("videoCount", videos.size());
                info.addProperty("allRank", 1 + (int) c.artists.values().stream().filter(x -> c.songsOfArtist(str(x, "id")).stream()
                        .mapToLong(s -> c.plays(str(s, "id"))).sum() > info.get("streamCount").getAsLong()).count());
                return ok("artistInfo", info, "user", artistPeople(st, c.artists.get(id), me), "musics", c.musics(J.page(songs, q.i("pageIndex", 0), q.i("pageSize", 12))),
                        "albums", J.map(albums, c::album), "videos", J.map(videos, c::video),
                        "isFollowed", me != null && st.followingOf(me.afid).contains(Long.parseLong(id)) ? "T" : "F");
            }
            Store.Account a = st.accounts.get(q.l("afid", -1));
            if (a == null) throw new Fail(NOT_FOUND, "This user does not exist");
            List<Store.UserCol> cols = st.cols.values().stream().filter(u -> u.owner == a.afid && !u.deleted
                    && (!"T".equals(u.isPrivate) || me == a)).collect(Collectors.toList());
            return ok("user", userJson(a), "cols", J.map(page(cols, q), c::userCol), "colCount", cols.size(),
                    "isFollowed", me != null && st.followingOf(me.afid).contains(a.afid) ? "T" : "F",
                    "isBlocked", me != null && st.blocked.getOrDefault(me.afid, new LinkedHashSet<>()).contains(a.afid) ? "T" : "F",
                    "isVip", "F", "subType", 0);
        });
        r.put("item/followerList", q -> {
            long target = q.l("afid", -1) > 0 ? q.l("afid", -1) : user(st, q).afid;
            List<JsonObject> l = page(peopleList(st.followers(target), optUser(st, q)), q);
            return ok("data", o("followers", l, "id", l.isEmpty() ? "" : l.get(l.size() - 1).get("afid").getAsString()));
        });
        r.put("item/followingList", q -> {
            long target = q.l("afid", -1) > 0 ? q.l("afid", -1) : user(st, q).afid;
            List<JsonObject> l = page(peopleList(new ArrayList<>(st.followingOf(target)), optUser(st, q)), q);
            return ok("data", o("following", l, "id", l.isEmpty() ? "" : l.get(l.size() - 1).get("afid").getAsString()));
        });
        r.put("user/followerUids", q -> ok("followingUids", J.map(st.followingOf(user(st, q).afid), x -> J.tree(String.valueOf(x)))));
        r.put("user/follow", q -> {
            Store.Account me = user(st, q);
            long id = q.l("afid", -1);
            if (id == me.afid) throw new Fail(NOT_FOUND, "You can't follow yourself");
            if (!st.accounts.containsKey(id) && !c.artists.containsKey(String.valueOf(id)))
                throw new Fail(NOT_FOUND, "This user does not exist");
            if (st.followingOf(me.afid).add(id) && st.accounts.containsKey(id))
                st.message(id, "CMD_FOLLOWED", "New follower", me.name + " started following you",
                        o("userInfo", people(st, me, null)));
            return ok();
        });
        r.put("user/unFollow", q -> {
            st.followingOf(user(st, q).afid).remove(q.l("afid", -1));
            return ok();
        });
        r.put("user/block", q -> {
            Store.Account me = user(st, q);
            long id = q.l("blockAfid", -1);
            if (!st.accounts.containsKey(id)) throw new Fail(NOT_FOUND, "This user does not exist");
            st.blocked.computeIfAbsent(me.afid, k -> new LinkedHashSet<>()).add(id);
            st.followingOf(me.afid).remove(id);
            st.followingOf(id).remove(me.afid);
            return ok();
        });
        r.put("user/removeBlock", q -> {
            st.blocked.computeIfAbsent(user(st, q).afid, k -> new LinkedHashSet<>()).remove(q.l("blockAfid", -1));
            return ok();
        });
        r.put("item/searchUser", q -> {
            String text = q.s("content", "");
            Store.Account me = optUser(st, q);
            List<JsonObject> l = new ArrayList<>();
            for (Store.Account a : st.accounts.values())
                if (Catalog.matches(a.name, text) || Catalog.matches(a.userName, text)) l.add(people(st, a, me));
            for (JsonObject a : c.artists.values()) if (Catalog.matches(str(a, "name"), text)) l.add(artistPeople(st, a, me));
            return ok("users", page(l, q));
        });

        // comments
        r.put("item/getTargetComments", q -> {
            String target = q.need("targetID"), type = q.s("targetType", Catalog.MUSIC);
            exists(type, target);
            Store.Account me = optUser(st, q);
            // the list holds the replies too, each with the comment it answers (beComment)
            List<Store.Comment> all = newestFirst(visible(me, cm -> target.equals(cm.targetID)));
            List<Store.Comment> hot = all.stream().filter(cm -> cm.parent == null && !cm.likes.isEmpty())
                    .sorted(Comparator.comparingInt((Store.Comment cm) -> cm.likes.size()).reversed())
                    .collect(Collectors.toList());
            JsonObject out = ok("commentCount", all.size(), "comments", J.map(page(all, q), cm -> commentJson(cm, me)),
                    "hotComments", J.map(q.i("pageIndex", 0) == 0 ? page(hot, q) : new ArrayList<>(), cm -> commentJson(cm, me)),
                    "hotCommentsCount", hot.size());
            String cur = q.s("currentCommentID");
            if (cur != null && !cur.isEmpty()) {
                out.add("currentComment", commentJson(findComment(cur), me));
                // opened from a message: the commented item heads the screen
                out.add("itemDetail", itemDetail(type, target));
            }
            return out;
        });
        r.put("item/getHotComments", q -> {
            String target = q.need("targetID");
            Store.Account me = optUser(st, q);
            List<Store.Comment> hot = visible(me, cm -> cm.parent == null && target.equals(cm.targetID) && !cm.likes.isEmpty());
            hot.sort(Comparator.comparingInt((Store.Comment cm) -> cm.likes.size()).reversed());
            return ok("hotComments", J.map(page(hot, q), cm -> commentJson(cm, me)), "hotCommentsCount", hot.size());
        });
        r.put("item/getHistoryComments", q -> {
            // the replies of the comment's thread, whether it is the top-level comment or one of them
            Store.Comment asked = findComment(q.need("commentID")), root = asked.parent != null ? asked.parent : asked;
            Store.Account me = optUser(st, q);
            List<Store.Comment> l = newestFirst(visible(me, cm -> cm.parent == root));
            return ok("commentCount", l.size(), "historyComments", J.map(page(l, q), cm -> commentJson(cm, me)));
        });
        r.put("user/commentTarget", q -> {
            Store.Account me = user(st, q);
            String target = q.need("targetID"), type = q.s("targetType", Catalog.MUSIC), text = q.need("comment");
            exists(type, target);
            Store.Comment cm = st.comment(target, type, me.afid, text);
            cm.sources.addAll(decodeIds(q.s("sources")));
            return ok(commentJson(cm, me));
        });
        r.put("user/replyComment", q -> {
            Store.Account me = user(st, q);
            Store.Comment parent = findComment(q.need("commentID"));
            Store.Comment root = parent.parent != null ? parent.parent : parent;
            Store.Comment cm = st.comment(root.targetID, root.targetType, me.afid, q.need("comment"));
            cm.parent = root;
            cm.replyTo = parent;
            cm.sources.addAll(decodeIds(q.s("sources")));
            root.replies++;
            if (parent.afid != me.afid) {
                st.message(parent.afid, "CMD_REPLY_CM", "New reply", me.name + " replied: " + cm.text, msgData(cm, me, commentJson(cm, null)));
            }
            return ok(commentJson(cm, me));
        });
        r.put("user/likeComment", q -> {
            Store.Account me = user(st, q);
            Store.Comment cm = findComment(q.need("commentID"));
            if (cm.likes.add(me.afid) && cm.afid != me.afid)
                st.message(cm.afid, "CMD_COMMENT_LIKED", "New like", me.name + " liked your comment",
                        msgData(cm, me, commentJson(cm, null)));
            return ok("likeCount", cm.likes.size());
        });
        r.put("user/unlikeComment", q -> {
            Store.Comment cm = findComment(q.need("commentID"));
            cm.likes.remove(user(st, q).afid);
            return ok("likeCount", cm.likes.size());
        });
        // a report names a collection (contentType 1), a comment (2) or a user (3)
        r.put("user/reportContent", q -> {
            String id = q.need("contentId");
            int type = q.i("contentType", 0);
            if (type == 1) c.anyCol(id);
            else if (type == 2) findComment(id);
            else if (type == 3 && !st.accounts.containsKey(q.l("contentId", -1)) && !c.artists.containsKey(id))
                throw new Fail(NOT_FOUND, "This user does not exist");
            st.feedback.add(o("report", id, "type", type));
            return ok();
        });
        r.put("buzz1/getBuzzMetadata", q -> {
            throw new Fail(NOT_FOUND, "This post has been removed");
        });

        // favourites
        r.put("user/getCollects", q -> {
            Store.Account me = user(st, q);
            List<String> types = q.all("itemTypes[]");
            JsonObject out = ok();
            addCollects(out, me, types, Catalog.MUSIC, "musics", c.songs, c::music);
            addCollects(out, me, types, Catalog.VIDEO, "videos", c.videos, c::video);
            addCollects(out, me, types, Catalog.SHOW, "shows", c.shows, c::show);
            addCollects(out, me, types, Catalog.EPISODE, "episodes", c.episodes, c::episode);
            if (types.isEmpty() || types.contains(Catalog.COL)) {
                JsonArray cols = new JsonArray();
                for (String id : st.collected(me.afid, Catalog.COL)) {
                    try {
                        cols.add(c.anyCol(id));
                    } catch (Fail gone) {
                        // a deleted user playlist drops out of the favourites
                    }
                }
                out.add("cols", cols);
            }
            return out;
        });
        r.put("user/collect", q -> {
            Store.Account me = user(st, q);
            String type = q.s("itemType", Catalog.MUSIC), id = q.need("itemID");
            exists(type, id);
            st.collected(me.afid, type).add(id);
            return ok();
        });
        r.put("user/delCollect", q -> {
            st.collected(user(st, q).afid, q.s("itemType", Catalog.MUSIC)).remove(q.need("itemID"));
            return ok();
        });
        r.put("user/delCollects", q -> {
            st.collected(user(st, q).afid, q.s("itemType", Catalog.MUSIC)).removeAll(decodeIds(q.s("itemIDs")));
            return ok();
        });
        r.put("user/collectSort", q -> {
            LinkedHashSet<String> set = st.collected(user(st, q).afid, q.s("itemType", Catalog.MUSIC));
            List<String> order = decodeIds(q.s("itemIDs"));
            List<String> rest = new ArrayList<>(set);
            rest.removeAll(order);
            set.clear();
            for (String id : order) if (!id.isEmpty()) set.add(id);
            set.addAll(rest);
            return ok();
        });

        // published playlists
        r.put("user/publishCol", q -> {
            Store.Account me = user(st, q);
            String local = q.s("localColID", ""), colID = q.s("colID", "");
            Store.UserCol u = st.cols.get(colID);
            if (u != null && u.owner != me.afid) throw new Fail(NOT_FOUND, "This playlist is not yours");
            if (u == null) u = st.cols.values().stream().filter(x -> x.owner == me.afid && !x.deleted
                    && !local.isEmpty() && local.equals(x.localColID)).findFirst().orElse(null);
            if (u == null || u.deleted) u = st.newCol(me.afid, local);
            u.name = q.s("name", u.name == null ? "New playlist" : u.name);
            if (q.s("descr") != null) u.descr = q.s("descr");
            u.isPrivate = q.s("isPrivate", "F");
            String icon = q.s("smIconID", q.s("lowIconID", q.s("bigIconID")));
            if (icon != null) u.icon = icon;
            if (q.s("musics") != null) {
                u.musics.clear();
                for (String m : matchTracks(decode(q.s("musics")))) if (m != null) u.musics.add(m);
            }
            u.updated = System.currentTimeMillis();
            JsonObject col = c.userCol(u);
            return ok("colID", u.colID, "localColID", u.localColID, "smIconID", col.get("smIconID"),
                    "lowIconID", col.get("lowIconID"), "bigIconID", col.get("bigIconID"), "bannerID1", col.get("bigIconID"),
                    "iconMagicUrl", "", "picColor", col.get("picColor"));
        });
        r.put("user/batchDelCol", q -> {
            Store.Account me = user(st, q);
            List<String> ids = decodeIds(q.s("localColIDs"));
            for (Store.UserCol u : st.cols.values())
                if (u.owner == me.afid && (ids.contains(u.localColID) || ids.contains(u.colID))) u.deleted = true;
            return ok();
        });
        r.put("user/getPublishCols", q -> {
            Store.Account me = user(st, q);
            return ok("cols", J.map(page(st.cols.values().stream().filter(u -> u.owner == me.afid && !u.deleted)
                    .collect(Collectors.toList()), q), c::userCol));
        });
        r.put("user/myplaylistsRank", q -> {
            Store.Account me = user(st, q);
            for (String id : decodeIds(q.s("itemIDs"))) {
                Store.UserCol u = st.cols.remove(id);
                if (u != null) st.cols.put(id, u);
            }
            return ok();
        });
        r.put("user/updateColPermission", q -> {
            Store.Account me = user(st, q);
            Store.UserCol u = st.cols.get(q.s("colID", ""));
            if (u == null) u = st.cols.values().stream().filter(x -> x.owner == me.afid && q.s("localColID", "").equals(x.localColID))
                    .findFirst().orElse(null);
            if (u == null || u.deleted || u.owner != me.afid) throw new Fail(NOT_FOUND, "This playlist has been deleted");
            u.isPrivate = q.s("isPrivate", "F");
            return ok("col", c.userCol(u));
        });
        r.put("recommend/userBootstraping/generatePlaylist", q -> {
            Store.Account me = optUser(st, q);
            Store.UserCol u = st.newCol(me == null ? 0 : me.afid, "");
            u.name = "Made for you";
            // the chosen artists' and genres' songs, and chosen songs, wherever their ids stand in the list
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(String.valueOf(decode(q.s("itemList"))));
            while (m.find()) {
                if (c.songs.containsKey(m.group())) u.musics.add(m.group());
                for (JsonObject s : c.songsOfArtist(m.group())) u.musics.add(str(s, "id"));
                if (c.genres.containsKey(m.group()))
                    for (JsonObject s : c.topSongs(x -> m.group().equals(c.genreOf(x)))) u.musics.add(str(s, "id"));
            }
            List<String> unique = new ArrayList<>(new LinkedHashSet<>(u.musics));
            u.musics.clear();
            u.musics.addAll(unique);
            if (u.musics.isEmpty()) for (JsonObject s : J.page(c.topSongs(x -> true), 0, 10)) u.musics.add(str(s, "id"));
            u.updated = System.currentTimeMillis();
            return data(o("colID", Long.parseLong(u.colID)));
        });
        r.put("item/syncTracks", q -> {
            JsonArray out = new JsonArray();
            String json = decode(q.s("musics"));
            if (json != null && json.startsWith("["))
                for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
                    String id = matchTrack(e.getAsJsonObject());
                    if (id == null) continue;
                    JsonObject m = c.music(c.songs.get(id));
                    m.add("localMusicID", e.getAsJsonObject().get("localMusicID"));
                    out.add(m);
                }
            return ok("musics", out);
        });

        // downloads
        r.put("item/preDownloadItem", q -> ok(preDownload(q)));
        r.put("item/androidPreDownload", q -> data(preDownload(q)));
        r.put("item/downloadSuccessItem", q -> {
            String[] d = st.downloads.get(q.need("downloadID"));
            if (d == null) throw new Fail(NOT_FOUND, "Unknown download");
            st.bump("download:" + d[1]);
            Store.Account me = optUser(st, q);
            if (me != null) st.collected(me.afid, "DOWNLOAD:" + d[0]).add(d[1]);
            return ok();
        });
        r.put("item/getDownloadHistory", q -> {
            Store.Account me = user(st, q);
            List<JsonObject> songs = new ArrayList<>();
            for (String id : st.collected(me.afid, "DOWNLOAD:" + Catalog.MUSIC)) if (c.songs.containsKey(id)) songs.add(c.songs.get(id));
            return ok("data", o("musics", c.musics(newestFirst(songs))));
        });

        // messages, share records, feedback, logs
        r.put("message/pull", q -> {
            Store.Account me = optUser(st, q);
            long minUser = q.l("minMaxUserMsgID", 0), minDevice = q.l("minMaxDeviceMsgID", 0);
            JsonArray msgs = new JsonArray();
            long maxUser = minUser;
            for (Store.Msg m : st.msgs) {
                if (me == null || m.to != me.afid || m.id <= minUser) continue;
                msgs.add(o("msgID", m.id, "cmd", m.cmd, "title", m.title, "content", m.content,
                        "timestamp", m.date, "data", m.data));
                maxUser = Math.max(maxUser, m.id);
            }
            return ok("msgs", msgs, "events", new JsonArray(), "newMsgCount", msgs.size(),
                    "maxUserMsgID", maxUser, "maxDeviceMsgID", minDevice);
        });
        r.put("message/bindFcmToken", q -> {
            st.fcmTokens.put(q.s("deviceID", "device"), q.need("token"));
            return ok();
        });
        r.put("item/shareCount", q -> {
            String type = q.s("itemType", Catalog.MUSIC), id = q.need("itemID");
            exists(type, id);
            return ok("shareCount", st.bump("share:" + id));
        });
        r.put("user/feedback", q -> {
            st.feedback.add(o("type", q.s("feedbackType"), "email", q.s("email"), "content", q.need("content")));
            return ok();
        });
        r.put("user/lyricFeedback", q -> {
            Catalog.find(c.songs, q.s("musicID"), "song");
            st.feedback.add(o("lyric", q.s("musicID"), "type", q.s("usageType")));
            return ok();
        });
        r.put("log/batchUploadLogs", q -> {
            st.bump("logBatches");
            return ok();
        });

        // rewarded-ad time and subscriptions
        r.put("ad/adVideoRewardSub", q -> {
            Store.Reward rw = reward(q);
            if (rw.today >= REWARDS_PER_DAY) throw new Fail(NOT_FOUND, "No more rewards today");
            rw.today++;
            long left = remain(rw);
            rw.remainMs = left + REWARD_MS;
            rw.since = System.currentTimeMillis();
            int more = REWARDS_PER_DAY - rw.today;
            return data(o("subscriptLeftCount", more, "subscriptLeftTips", more + " more today",
                    "deviceSub", deviceSub(q, rw)));
        });
        // a device that has earned no ad-free time has no device subscription
        r.put("deviceAdReward/getDeviceSub", q -> {
            Store.Reward rw = reward(q);
            return data(rw.remainMs > 0 ? o("deviceSub", deviceSub(q, rw)) : o());
        });
        r.put("deviceAdReward/pauseSub", q -> pauseOrResume(q, false));
        r.put("deviceAdReward/resumeSub", q -> pauseOrResume(q, true));
        r.put("user/pauseHalfHourSub", q -> pauseOrResume(q, false));
        r.put("user/resumeHalfHourSub", q -> pauseOrResume(q, true));
        r.put("user/getSub", q -> ok("subDetailInfo", unpaid()));
        r.put("subscription/subscriptionActivities", q -> ok("data", new JsonArray()));
        r.put("sub/activity/redeemWinBackSub", q -> {
            throw new Fail(NOT_FOUND, "No offer is available for this account");
        });
        Function<StubServer.Req, JsonObject> unpaidPurchase = q -> {
            throw new Fail(NOT_FOUND, "The purchase could not be confirmed");
        };
        r.put("user/sub", unpaidPurchase);
        r.put("user/recharge", unpaidPurchase);
        r.put("user/saveUserLabelManagement", q -> {
            st.labelOrder.put(user(st, q).afid, new ArrayList<>(q.all("labelIDs[]")));
            return ok();
        });
        r.put("podcast/showRemind", q -> {
            Store.Account me = user(st, q);
            String show = str(Catalog.find(c.shows, q.s("showID"), "show"), "id");
            me.showRemind.put(show, q.i("remindStatus", 0));
            return ok();
        });
    }

    private static <T> List<T> page(List<T> l, StubServer.Req q) {
        return J.page(l, q.i("pageIndex", 0), q.i("pageSize", 12));
    }

    private List<JsonObject> peopleList(List<Long> ids, Store.Account viewer) {
        List<JsonObject> l = new ArrayList<>();
        for (long id : ids) {
            Store.Account a = st.accounts.get(id);
            if (a != null) l.add(people(st, a, viewer));
            else if (c.artists.containsKey(String.valueOf(id))) l.add(artistPeople(st, c.artists.get(String.valueOf(id)), viewer));
        }
        return l;
    }

    private void addCollects(JsonObject out, Store.Account me, List<String> types, String type, String field,
                             Map<String, JsonObject> known, Function<JsonObject, JsonObject> f) {
        if (!types.isEmpty() && !types.contains(type)) return;
        JsonArray a = new JsonArray();
        for (String id : st.collected(me.afid, type)) if (known.containsKey(id)) a.add(f.apply(known.get(id)));
        out.add(field, a);
    }

    /** A track sent as {"musicID"} or as {"name","artist"}: the catalog song it names, or null. */
    private String matchTrack(JsonObject t) {
        String id = str(t, "musicID");
        if (id != null) return c.songs.containsKey(id) ? id : null;
        String name = str(t, "name"), artist = str(t, "artist");
        for (JsonObject s : c.songs.values())
            if (str(s, "name").equalsIgnoreCase(name == null ? "" : name.trim())
                    && (artist == null || artist.isEmpty() || str(c.artistOf(s), "name").equalsIgnoreCase(artist.trim())))
                return str(s, "id");
        return null;
    }

    private List<String> matchTracks(String json) {
        List<String> out = new ArrayList<>();
        if (json == null || !json.startsWith("[")) return out;
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray())
            out.add(e.isJsonObject() ? matchTrack(e.getAsJsonObject()) : c.songs.containsKey(e.getAsString()) ? e.getAsString() : null);
        return out;
    }
}
