/*
 * Keeps the app's single account state: whether someone is logged in, the current and last saved
 * User, the last sign-in account fields, the session id, the subscription object and the per-user
 * favorite, local column and following caches. At startup restoreUserInfo must run before
 * restoreAuthState, because the latter branches on the savedUser that the former loads.
 * onLoginSuccess and logout swap this state and persist parts of it through PreferenceUtils. They
 * also rebuild the caches for the new uid, tell the message dispatcher, download and sync managers
 * to reload, and then post LiveEventBus events. The profile setters edit the in-memory user, and
 * only some of them save it again.
 */
package com.obrerel.storage.cache;

import android.text.TextUtils;

import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.User;
import com.obrerel.model.UserHonour;
import com.obrerel.model.net.MutabUserInfoBean;
import com.obrerel.model.net.TudcAuthBean;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;

import app.core.AppFlags;
import prefs.PreferenceUtils;

import java.io.File;
import java.util.List;

public class UserManager {
  /**
   * Static slots, separate from the singleton, that callers set and read; nothing in this class
   * uses or clears them.
   */
  private static String pendingAuthToken;
  private static String pendingAuthKey;

  public static void setPendingAuthToken(String token) {
    pendingAuthToken = token;
  }

  public static void setPendingAuthKey(String key) {
    pendingAuthKey = key;
  }

  public static String getPendingAuthToken() {
    return pendingAuthToken;
  }

  public static String getPendingAuthKey() {
    return pendingAuthKey;
  }

  /**
   * Initialization-on-demand holder: the JVM builds the instance once, thread-safely, on the first
   * getInstance call.
   */
  public static UserManager getInstance() {
    return InstanceHolder.HOLDER;
  }

  private static final class InstanceHolder {
    private static final UserManager HOLDER = new UserManager();
  }

  /**
   * Only restoreUserInfo and onLoginSuccess set this to true. restoreUserInfo does so only when it
   * finds a saved user, a session id and an existing cache directory. logout clears it.
   */
  private boolean loggedIn;

  private User user;
  /**
   * The last account that logged in. It survives a logout without cleanAll, so getCurrentUid and
   * getUserType can still see that account while logged out.
   */
  private User savedUser;
  private String authAccount;
  private String authPassword;
  /**
   * Shared by the favorite, local column and following caches; a new one is made for each login
   * and for each restore of a saved user.
   */
  private ObjectCache memoryCache;
  private int authType;
  private int downloadLimit;
  private int playlistLimit;
  private String authAccountType;
  private String countryLocale;
  private String phoneCountryCode;

  private FavoriteCache favoriteCache;
  private LocalColCache localColCache;
  /**
   * Guest-only column cache under the "guide_user" id; onLoginSuccess copies its first column into
   * the account and then drops it.
   */
  private LocalColCache guideColCache;
  private FollowingCache followingCache;
  private String sessionId;
  private SubscriptionManager subscription;

  /**
   * Returns an empty string, not null, for a guest, so path builders such as getPodUpdatesPath
   * still form a path; getLoggedInUid returns null instead.
   */
  public String getCurrentUid() {
    // 返回当前用户id,包含登录用户，未登录用户保存的用户
    if (loggedIn) {
      return user.getUid();
    } else if (savedUser != null && !TextUtils.isEmpty(savedUser.getUid())) {
      return savedUser.getUid();
    }
    return "";
  }

  public User getUser() {
    return user;
  }

  /**
   * When user is null, this stores a new User and returns that same object, so edits to it change
   * the manager's state. Otherwise the result is a clone, and a clone failure gives a detached
   * empty User.
   */
  public User getUserCopy() {
    if (user == null) {
      user = new User();
      return user;
    }
    try {
      return (User) user.clone();
    } catch (CloneNotSupportedException e) {
      return new User();
    }
  }

  /**
   * Subscription level 1 gives "T" and 2 gives "PL". Anything else, including 0 when no
   * subscription object exists, gives "F".
   */
  public String getUserTypeTag() {
    int subLv = getSubscriptionLevel();
    return (subLv == 1)
        ? "T"
        : ((subLv == 2) ? "PL" : "F");
  }

  /**
   * Plain substring test against the app's config string, so "ab" matches a config of "xabc". An
   * empty value or an empty config gives false.
   */
  public boolean isInConfigString(String value) {
    if (TextUtils.isEmpty(value)) {
      return false;
    }
    String config = MusicApplication.getInstance().getConfigString();
    return !TextUtils.isEmpty(config) && config.contains(value);
  }

  public String getPodUpdatesPath() {
    return CacheFiles.getUserCacheFile(getCurrentUid()) + File.separator + "fav_pod_updates";
  }

  public FavoriteCache getFavoriteCache() {
    return favoriteCache;
  }

  public FollowingCache getFollowingCache() {
    return followingCache;
  }

  /**
   * Falls back to the guest guide cache when no account cache exists; both may be null, so callers
   * must check.
   */
  public LocalColCache getLocalColCache() {
    return (localColCache != null) ? localColCache : guideColCache;
  }

  public LocalColCache getGuideColCache() {
    return guideColCache;
  }

  /**
   * Relies on savedUser, so it must follow restoreUserInfo. With a saved user, the caches are
   * built for that user's uid through getCurrentUid, even when the user is not logged in because
   * the session was missing. Without one, the manager becomes a guest, and the guide cache is
   * built only when the "new_guide_user_play" flag is set and no guide cache exists yet.
   */
  public void restoreAuthState() {
    authAccount = PreferenceUtils.getString("LAST_AUTH_ACCOUNT", null);
    authAccountType = PreferenceUtils.getString("LAST_AUTH_ACCOUNT_TYPE", null);
    // The password stays in memory only; a copy stored by an earlier version is dropped.
    PreferenceUtils.remove("LAST_AUTH_PW");
    phoneCountryCode = PreferenceUtils.getString("LAST_AUTH_PHONE_COUNTRY_CODE", null);
    countryLocale = PreferenceUtils.getString("LAST_COUNTRY_LOCALE", null);
    if (savedUser != null) {
      memoryCache = new ObjectCache();
      MessageDispatcher.getInstance().switchUser(getCurrentUid());
      favoriteCache = new FavoriteCache(getCurrentUid(), memoryCache, false);
      localColCache = new LocalColCache(getCurrentUid(), memoryCache, false);
      followingCache = new FollowingCache(getCurrentUid(), memoryCache, false);
    } else {
      // savedUser为空，表示未登录
      user = new User();
      MessageDispatcher.getInstance().switchUser(null);
      if (PreferenceUtils.getBoolean("new_guide_user_play", false) && guideColCache == null) {
        guideColCache = new LocalColCache("guide_user", new ObjectCache());
      }
    }
  }

  /**
   * Login is restored only when the stored user JSON parses, a session id is stored and the user's
   * cache directory already exists. Example: the JSON and session are present but the directory is
   * missing, so ensureDirExists creates it and returns false. The app then starts logged out,
   * savedUser is kept, and the in-memory session is cleared while the stored SESSION_ID stays. A
   * subscription object is built in every branch, with an empty uid for a guest.
   */
  public void restoreUserInfo() {
    String json = PreferenceUtils.getString("LAST_AUTH_USER_INFO_1", "");
    sessionId = PreferenceUtils.getString("SESSION_ID", null);
    if (!TextUtils.isEmpty(json)) {
      savedUser = new Gson().fromJson(json, User.class);
      if (TextUtils.isEmpty(sessionId)
          || (savedUser == null || !ensureDirExists(savedUser.getUid()))) {
        sessionId = null;
        user = new User();
        subscription = new SubscriptionManager("");
      } else {
        user = savedUser;
        loggedIn = true;
        subscription = new SubscriptionManager(user.getUid());
      }

    } else {
      subscription = new SubscriptionManager("");
    }
  }

  public void setUser(User user) {
    this.user = user;
  }

  /**
   * True only if the directory already existed. Creating it here still returns false, so a freshly
   * made directory never counts as a restored login.
   */
  private boolean ensureDirExists(String userId) {
    String userDir = CacheFiles.getUserCacheFile(userId);
    File file = new File(userDir);
    if (file.exists()) {
      return true;
    }
    // ensure that directory structure is initialized
    CacheFiles.ensureDirectories(userDir);
    return false;
  }

  private UserManager() {
  }

  public String getFollowerPath(String userId) {
    return CacheFiles.getUserCacheFile(userId) + File.separator + "follower";
  }

  public String getFavoritePath(String userId, String typeStr) {
    return CacheFiles.getUserCacheFile(userId) + File.separator + "favorite" + File.separator + typeStr;
  }

  public String getLocalColPath(String uid) {
    return CacheFiles.getUserCacheFile(uid) + File.separator + "local_col";
  }

  /**
   * Clamps to the range 0 through DownloadManager.loginMaxDownload, so -5 becomes 0;
   * setDownloadLimit below clamps the same way against unLoginMaxDownload.
   */
  public void setPlaylistLimit(int playlistLimit) {
    this.playlistLimit = Math.min(Math.max(0, playlistLimit), DownloadManager.loginMaxDownload);
  }

  public void setDownloadLimit(int downloadLimit) {
    this.downloadLimit = Math.min(Math.max(0, downloadLimit), DownloadManager.unLoginMaxDownload);
  }

  public int getPlaylistLimit() {
    return playlistLimit;
  }

  public int getDownloadLimit() {
    return downloadLimit;
  }

  /**
   * Type 2 needs both a saved user and a non-empty remembered account, so a saved user whose
   * account was cleared counts as a guest.
   */
  public int getUserType() {
    if (loggedIn) {
      // 已登录
      return 1;
    } else if (savedUser != null && !TextUtils.isEmpty(authAccount)) {
      // 未登录，已保存过用户
      return 2;
    } else {
      // 游客模式
      return 3;
    }
  }

  public String getAuthAccount() {
    return authAccount;
  }

  public String getAuthAccountType() {
    return authAccountType;
  }

  public String getAuthPassword() {
    return authPassword;
  }

  public String getCountryLocale() {
    return countryLocale;
  }

  public String getPhoneCountryCode() {
    return phoneCountryCode;
  }

  public String getLoggedInUid() {
    if (loggedIn) {
      return user.getUid();
    } else return null;
  }

  public String getSessionId() {
    return sessionId;
  }

  public User getSavedUser() {
    return savedUser;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  /**
   * True only while logged out with a remembered user, as after restoreUserInfo rejects a missing
   * session or cache directory.
   */
  public boolean hasSavedUser() {
    return savedUser != null && !isLoggedIn();
  }

  public int getAuthType() {
    return authType;
  }

  /**
   * This getter and the next two return 0 when no subscription object exists.
   */
  public int getSubscriptionLevel() {
    return subscription != null ? subscription.getVipLevel() : 0;
  }

  public int getSubscriptionCount() {
    return (subscription != null) ? subscription.getSubType() : 0;
  }

  public long getSubscriptionTime() {
    return (subscription != null) ? subscription.getRemainTime() : 0L;
  }

  public SubscriptionManager getSubscription() {
    return subscription;
  }

  public boolean hasActiveSubscription() {
    return subscription != null && subscription.is30MinSub();
  }

  public boolean isSubscriptionAvailable() {
    return subscription != null && subscription.isPaused();
  }

  public boolean hasSubscription() {
    return getSubscriptionLevel() != 0;
  }

  /**
   * Every logout drops the session from memory and preferences, clears the login flag and the
   * user, replaces any subscription with an empty-uid one, and reloads downloads and sync for a
   * guest. cleanAll also forgets savedUser, the stored user JSON, the password and the caches.
   * With checkEmail true, cleanAll keeps the last account, account type, phone code and locale.
   */
  public void logout(boolean cleanAll, boolean checkEmail) {
    user = new User();
    loggedIn = false;
    sessionId = null;
    PreferenceUtils.remove("SESSION_ID");
    if (cleanAll) {
      if (!checkEmail){
        authAccount = null;
        authAccountType = null;
        phoneCountryCode = null;
        countryLocale = null;
        PreferenceUtils.remove("LAST_AUTH_ACCOUNT");
        PreferenceUtils.remove("LAST_AUTH_ACCOUNT_TYPE");
        PreferenceUtils.remove("LAST_AUTH_PHONE_COUNTRY_CODE");
        PreferenceUtils.remove("LAST_COUNTRY_LOCALE");
      }
      authPassword = null;
      savedUser = null;
      PreferenceUtils.remove("LAST_AUTH_PW");
      PreferenceUtils.remove("LAST_AUTH_USER_INFO_1");

      memoryCache = null;
      favoriteCache = null;
      localColCache = null;
      followingCache = null;
    }
    // A null subscription stays null here; only restoreUserInfo or onLoginSuccess builds one
    // again.
    if (subscription != null) {
      subscription.clearSubInfo();
      subscription = new SubscriptionManager("");
    }
    // The dispatcher switches to no user before the download queues are rebuilt and the episode,
    // music and video data are resynced.
    MessageDispatcher.getInstance().switchUser(null);
    DownloadManager.getInstance().rebuildQueues();

    DownloadCacheManager.getInstance().reloadEpisodeInfos();
    DownloadCacheManager.getInstance().syncMusicAsync(true);
    DownloadCacheManager.getInstance().syncVideoAsync(true);

    LiveEventBus.get("mymusic.broadcast.filter.user.log.out").post("mymusic.broadcast.filter.user.log.out");
    if (AppFlags.daemonsStopped) {
      LoginManager.getInstance().logOut();
    } else {
      FacebookSdk.sdkInitialize(MusicApplication.getInstance());
    }

    // Download permissions are refreshed only on a full logout.
    if (cleanAll) {
      DownloadPermissionSync.refreshAllPermissions();
    }
  }

  /**
   * Stores the locale in memory and preferences before delegating, so it is kept even when
   * onLoginSuccess returns early on a null user.
   */
  public void onLoginSuccessWithLocale(
          TudcAuthBean bean,
          String sessionId,
          User user,
          String authAccount,
          String authAccountType,
          String phoneCountryCode,
          int authType,
          String countryLocale) {
    this.countryLocale = countryLocale;
    PreferenceUtils.putString("LAST_COUNTRY_LOCALE", countryLocale);
    onLoginSuccess(bean, sessionId, user, authAccount, authAccountType, phoneCountryCode, authType);
  }

  /**
   * A null user makes this a no-op, but bean must not be null, since it is read next. The steps
   * run in this order: account fields and session, a fresh memory cache, preferences,
   * subscription, caches for the new uid, download and message reloads, the guide column merge,
   * and finally the events.
   */
  public void onLoginSuccess(
      TudcAuthBean bean,
      String sessionId,
      User user,
      String authAccount,
      String authAccountType,
      String phoneCountryCode,
      int authType) {
    if (user == null) {
      return;
    }
    // The honour sent with the auth reply replaces the user's own only when it is present.
    if (bean.userHonour != null) {
      user.userHonour = bean.userHonour;
    }
    this.sessionId = sessionId;
    this.user = user;
    this.savedUser = user;
    this.authAccount = authAccount;
    this.authAccountType = authAccountType;

    // The password comes from the user's temporary field and stays in memory only; unlike the
    // account fields below, it is never written to preferences.
    this.authPassword = user.getTmpPw();
    this.phoneCountryCode = phoneCountryCode;
    // An authType of 0 keeps the previous value.
    if (authType != 0) {
      this.authType = authType;
    }
    this.loggedIn = true;

    // The previous account's shared cache is cleared before the new caches below are built on a
    // fresh one.
    if (this.memoryCache != null) {
      this.memoryCache.clear();
      this.memoryCache = null;
    }
    this.memoryCache = new ObjectCache();

    PreferenceUtils.putString("LAST_AUTH_ACCOUNT", this.authAccount);
    PreferenceUtils.putString("LAST_AUTH_ACCOUNT_TYPE", this.authAccountType);
    PreferenceUtils.putString("LAST_AUTH_PHONE_COUNTRY_CODE", this.phoneCountryCode);
    PreferenceUtils.putString("LAST_AUTH_USER_INFO_1", new Gson().toJson(user));
    // Clearing this flag stops a later guest restoreAuthState from rebuilding the guide cache.
    PreferenceUtils.putBoolean("new_guide_user_play", false);
    PreferenceUtils.putString("SESSION_ID", sessionId);

    // The subscription object is reused only when it already belongs to this uid; otherwise its
    // info is cleared and it is replaced.
    if (subscription == null) {
      subscription = new SubscriptionManager(user.getUid());
    } else if (!subscription.getUserId().equals(user.getUid())) {
      subscription.clearSubInfo();
      subscription = new SubscriptionManager(user.getUid());
    }
    if (bean.getSubDetailInfo() != null && subscription != null) {
      subscription.updateSubInfo(
          bean.getSubDetailInfo(), UserManager.getInstance().getCurrentUid(), true);
    }
    // loggedIn is already true, so getCurrentUid here returns the new user's uid.
    MessageDispatcher.getInstance().switchUser(getCurrentUid());
    favoriteCache = new FavoriteCache(getCurrentUid(), memoryCache, true);
    localColCache = new LocalColCache(getCurrentUid(), memoryCache, true);
    followingCache = new FollowingCache(getCurrentUid(), memoryCache, true);

    DownloadManager.getInstance().rebuildQueues();
    DownloadCacheManager.getInstance().reloadEpisodeInfos();
    DownloadCacheManager.getInstance().syncMusicAsync(true);
    DownloadCacheManager.getInstance().syncVideoAsync(true);
    MessageManager.getInstance().pullNow();

    DownloadPermissionSync.refreshAllPermissions();

    // Only the guide cache's first column moves over. Its songs are loaded from ItemCache by local
    // column id, and a column with the same name is created in the account's local cache with
    // public status 5 and the same icons. Its detail is marked as coming from the guide user. The
    // guide cache is then emptied and set to null, so the merge happens once.
    if (guideColCache != null) {
      // insert guide user's NewUserPlay columns
      guideColCache.loadCacheIfEmpty();
      List<Col> cols = guideColCache.getCols();
      if (cols.size() != 0) {
        Col col = cols.get(0);
        String guideColID = col.getLocalColID();
        List<Music> musics = ItemCache.getInstance().loadMusics(null, guideColID, 0);
        Col newCol = localColCache.createCol(col.getName(), musics, true);
        newCol.setColPublicStatus(5);
        newCol.setSmIconID(col.getSmIconID());
        newCol.setLowIconID(col.getLowIconID());
        ColDetail detail =
            ItemCache.getInstance().loadColDetail(newCol.getColID(), newCol.getLocalColID());
        detail.setFromGuideUser(true);
        detail.setSmIconID(col.getSmIconID());
        // getLocalColCache returns the account cache here, since localColCache was set above.
        UserManager.getInstance().getLocalColCache().updatePublicStatus(detail, 5);
      }
      guideColCache.clearAll();
      guideColCache = null;
    }
    // Posted last, so listeners see the finished login state.
    LiveEventBus.get("mymusic.broadcast.filter.login.success").post("mymusic.broadcast.filter.login.success");
    LiveEventBus.get("sync_sub_by_login_success").post(null);
  }

  /**
   * A null bean or a null honour leaves the current honour in place.
   */
  public void updateUserHonour(MutabUserInfoBean bean) {
    if (bean != null && bean.userHonour != null) {
      user.userHonour = bean.userHonour;
    }
  }

  /**
   * Writes the updated user back to LAST_AUTH_USER_INFO_1, as setCoin and setOpenUserNamePop also
   * do; the other profile setters change only the in-memory user.
   */
  public void updateAvatarInfo(
      String avatarID, String avatarMagicFaceID, String avatarUrl, String fontColor) {
    user.setAvatar(avatarID);
    user.setIconMagicUrl(avatarMagicFaceID);
    user.setBigAvatar(avatarUrl);
    user.setPicColor(fontColor);
    PreferenceUtils.putString("LAST_AUTH_USER_INFO_1", new Gson().toJson(user));
  }

  /**
   * No-op without a subscription object.
   */
  public void updateSubscriptionCode(String code) {
    if (subscription != null) subscription.setUserId(code);
  }

  /**
   * This setter and those below write onto user, which after a logout is an empty User, not null.
   */
  public void setName(String name) {
    user.setName(name);
  }

  public void setCoin(long coin) {
    user.setCoin(coin);
    PreferenceUtils.putString("LAST_AUTH_USER_INFO_1", new Gson().toJson(user));
  }

  public void setBirthday(String birthday) {
    user.setBirthday(birthday);
  }

  public void setCountry(String country) {
    user.setCountry(country);
  }

  public void setRegion(String region) {
    user.setRegion(region);
  }

  public void setSex(String sex) {
    user.setSex(sex);
  }

  public void setSign(String sign) {
    user.setSign(sign);
  }

  /**
   * Changes only the user's field; the manager's own phoneCountryCode, which getPhoneCountryCode
   * returns, is untouched.
   */
  public void setPhoneCountryCode(String phoneCountryCode) {
    user.setPhoneCountrycode(phoneCountryCode);
  }

  public void setEmail(String email) {
    user.setEmail(email);
  }

  public void setPhone(String phone) {
    user.setPhone(phone);
  }

  /**
   * Remembers a phone sign-in: the account, the "byPhone" type, the code and the locale go to
   * preferences, while the password stays in memory.
   */
  public void savePhoneLogin(String phone, String code, String pw, String countryLocale) {
    authAccount = phone;
    authAccountType = "byPhone";

    authPassword = pw;
    phoneCountryCode = code;
    this.countryLocale = countryLocale;
    PreferenceUtils.putString("LAST_COUNTRY_LOCALE", countryLocale);
    PreferenceUtils.putString("LAST_AUTH_ACCOUNT", authAccount);
    PreferenceUtils.putString("LAST_AUTH_ACCOUNT_TYPE", authAccountType);
    PreferenceUtils.putString("LAST_AUTH_PHONE_COUNTRY_CODE", phoneCountryCode);
  }

  /**
   * Clears the password only for a phone account; other account types keep theirs.
   */
  public void clearPhonePassword() {
    if ("byPhone".equals(authAccountType)) {
      authPassword = null;
      PreferenceUtils.remove("LAST_AUTH_PW");
    }
  }

  public void setUserName(String userName) {
    user.setUserName(userName);
  }

  public void setOpenUserNamePop(String openUserNamePop) {
    user.setOpenUserNamePop(openUserNamePop);
    PreferenceUtils.putString("LAST_AUTH_USER_INFO_1", new Gson().toJson(user));
  }

  /**
   * Not persisted; the stored user JSON changes only through onLoginSuccess and the setters that
   * save it.
   */
  public void setSavedUser(User savedUser) {
    this.savedUser = savedUser;
  }
}
