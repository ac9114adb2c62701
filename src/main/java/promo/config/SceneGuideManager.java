/*
 * Stores the guide configuration for all scenes as one JSON blob in preferences and returns the
 * guide list for a named scene. saveGuides compares incoming items against the previously stored
 * blob by position. For each position whose frequency changed, it resets the stored frequency
 * time. It may show at most one reward ad triggered by an item's deeplink, and it then overwrites
 * the blob. showFirstGuide looks only at the first MusicTop guide and opens its target when that
 * target is not a reward-ad action.
 */
package promo.config;

import android.app.Activity;
import android.text.TextUtils;

import app.ads.RewardAdManager2;
import prefs.PreferenceUtils;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.ActionData;
import com.obrerel.model.net.ConfigUpdateInfo;
import com.obrerel.model.net.SceneGuidebean;
import com.obrerel.ui.web.WebActionRouter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Iterator;
import java.util.List;

/**
 * 引导场景的配置
 */
public class SceneGuideManager {

    /**
     * Instances come only from the holder below, so cachedGuides is shared by every caller.
     */
    private SceneGuideManager() {
    }

    private static class InstanceHolder {
        private static final SceneGuideManager instance = new SceneGuideManager();
    }

    /**
     * Filled lazily by showFirstGuide and never refreshed, so a later saveGuides does not change
     * what that method sees.
     */
    private List<ConfigUpdateInfo> cachedGuides;

    public static SceneGuideManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 返回scene 对应的引导列表
     */
    public List<ConfigUpdateInfo> getGuidesForScene(String homeScene) {
        //判null
        if (TextUtils.isEmpty(homeScene)) {
            return null;
        }

        String json = loadCachedJson();
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            // The blob is parsed again on each call. Any exception, for example from a blob that
            // parses to null, ends in the catch and returns null.
            SceneGuidebean allGuides = new Gson().fromJson(json, SceneGuidebean.class);
            // Scene names match case-sensitively. An unknown name falls out of the switch and
            // returns null.
            switch (homeScene) {
                case "PlayHome":
                    return allGuides.PlayHome;
                case "MusicTop":
                    return allGuides.MusicTop;
                case "Explore":
                    return allGuides.Explore;
                case "Library":
                    return allGuides.Library;
                case "Notifications":
                    return allGuides.Notifications;
                case "AlbumDetail":
                    return allGuides.AlbumDetail;
                case "ArtistDetail":
                    return allGuides.ArtistDetail;
                case "BuzzDetail":
                    return allGuides.BuzzDetail;
                case "PlaylistDetail":
                    return allGuides.PlaylistDetail;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 保存全量的奖励广告引导配置
     */
    public void saveGuides(SceneGuidebean guidebean) {
        // Any exception in this block, including one while parsing the old blob, is swallowed
        // before saveGuideJson runs, so the previously stored blob stays in place.
        try {
            // A null guidebean skips the comparison but still reaches saveGuideJson below.
            if (guidebean != null) {
                if (guidebean.getAll().size() > 0) {
                    String json = loadCachedJson();
                    boolean handled = false;
                    if(!TextUtils.isEmpty(json)) {
                        SceneGuidebean old = new Gson().fromJson(json, SceneGuidebean.class);
                        if(old!= null && old.getAll().size() > 0) {
                        //有旧配置，先检查 位置和频次，如果变更了则重置显示时间
                            for(ConfigUpdateInfo newItem : guidebean.getAll()) {
                                // handled turns true at the first item whose deeplink shows a
                                // reward ad. Later items skip the check, so this pass shows at
                                // most one ad.
                                if(!handled) {
                                    handled = handleRewardDeeplink(newItem);
                                }
                                String newPos = newItem.getPosition();
                                int newFrequency = newItem.getFrequency();
                                for(ConfigUpdateInfo oldItem : old.getAll()) {
                                    String oldPos = oldItem.getPosition();
                                    int oldFrequency = oldItem.getFrequency();
                                    // A null new position matches no old item.
                                    if(newPos != null && newPos.equals(oldPos)) {
                                        // Each old item with the same position is compared. Only a
                                        // frequency change resets the stored time for that
                                        // position to 0; an unchanged frequency keeps it.
                                        if (newFrequency != oldFrequency) {
                                            //存配置的过期时间
                                            saveFrequencyTime(oldPos, 0);
                                        }
                                    }
                                }

                            }
                        }
                    }

                    // Runs whenever the pass above showed no ad, including when there was no
                    // usable old blob. It stops at the first item that shows one.
                    if(!handled) {
                        //检查所有的savegudie json，是否有奖励广告的引导，没有直接显示广告
                        for(ConfigUpdateInfo newItem :  guidebean.getAll()) {
                            boolean result = handleRewardDeeplink(newItem);
                            if(result) break;
                        }
                    }
                }
            }
            // Saving comes last because the comparison above must read the previous blob, not the
            // new one.
            saveGuideJson(new Gson().toJson(guidebean));
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the deeplink parses with non-null args and its action key is
     * "AK_GoToADReward". Showing the ad for that placement and user group happens as a side
     * effect.
     */
    private boolean handleRewardDeeplink( ConfigUpdateInfo point) {
        if(point != null) {
            if(point.getDeeplinkData() != null) {
                //検査deeplink是不是奖励广告
                JsonElement deeplink = point.getDeeplinkData();
                ActionData actionData = ActionData.fromJson(deeplink.toString());
                if(actionData.getActionArgs() != null) {
                    if(("AK_GoToADReward").equals(actionData.getActionKey())) {
                        //弹广告
                        RewardAdManager2.getInstance().showAdForSpace(actionData.getActionArgs().getPlacement(), point.getUserGroupId());
                        //截断其他显示首页引导的其他方式
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 保存全量的奖励广告引导配置
     */
    private void saveGuideJson(String json) {
        // This key must match the one read in loadCachedJson.
        PreferenceUtils.putString("config_update_guide_info_key_new", json);
    }

    /**
     * 加载全量的奖励广告引导配置
     */
    private String loadCachedJson() {
        return PreferenceUtils.getString("config_update_guide_info_key_new", null);
    }


    /**
     * 保存配置的过期时间
     *
     * @param time   时间戳
     */
    private void saveFrequencyTime(String scene, long time) {
        // The key is the prefix plus the position. saveGuides passes only a position already
        // checked to be non-null.
        PreferenceUtils.putLong("config_update_guide_frequency_time_key_" + scene, time);
    }

    /**
     *
     * 只检查第一个引导, 不是奖励广告时跳转到对应页面
     *
     * @return 返回true 表示截断显示其他引导
     */
    public boolean showFirstGuide(Activity activity) {
        // A null result is not cached, so it is retried on the next call. An empty list is cached
        // and keeps returning false.
        if(cachedGuides == null) {
            cachedGuides =  getGuidesForScene("MusicTop");
        }
        if(cachedGuides == null || cachedGuides.isEmpty()) {
            return false;
        }

        Iterator<ConfigUpdateInfo> iterator = cachedGuides.iterator();
        // Only the first guide is examined; the rest of the list is ignored.
        if(iterator.hasNext()) {
            ConfigUpdateInfo point = iterator.next();
            //检查deeplink是不是奖励广告
            if (point.getDeeplinkData() == null) {
                return false;
            }
            ActionData actionData = ActionData.fromJson(point.getDeeplinkData().toString());
            if (actionData.getActionArgs() != null) {
                // A reward-ad action returns false here and leaves it to other code. A non-reward
                // action with args opens its target and returns true. Null args also return false.
                if (!("AK_GoToADReward").equals(actionData.getActionKey())) {
                    openGuideTarget(activity,point);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *  跳转到相应关联引导的页面
     */
    private void openGuideTarget(Activity activity, ConfigUpdateInfo guidePoint) {
        // Each of these guards returns quietly, so a guide without usable deeplink data does
        // nothing.
        if (guidePoint==null){
            return;
        }
        JsonElement deeplinkData = guidePoint.getDeeplinkData();
        if (deeplinkData == null){
            return;
        }
        String deeplinkJson = deeplinkData.toString();
        if (TextUtils.isEmpty(deeplinkJson)){
            return;
        }

        String page = guidePoint.getPosition();
        String sceneName;
        // "Explore" has no case here and is reported as "Other", as is a guide without a position.
        switch (page == null ? "" : page) {
            case "PlayHome":
                sceneName = "Scene_PlayHome";
                break;
            case "MusicTop":
                sceneName = "Scene_MusicTop";
                break;
            case "Library":
                sceneName = "Scene_Library";
                break;
            case "Notifications":
                sceneName = "Scene_Notifications";
                break;
            case "AlbumDetail":
                sceneName = "Scene_AlbumDetail";
                break;
            case "ArtistDetail":
                sceneName = "Scene_ArtistDetail";
                break;
            case "BuzzDetail":
                sceneName = "Scene_BuzzDetail";
                break;
            case "PlaylistDetail":
                sceneName = "Scene_PlaylistDetail";
                break;
            default:
                sceneName = "Other";
        }
        // The same scene name is passed for both constructor arguments.
        SourceEvtData sourceEvtData = new SourceEvtData(sceneName, sceneName);
        sourceEvtData.setUserGroupId(guidePoint.getUserGroupId());
        try {
            ActionData actionData = ActionData.fromJson(deeplinkJson);
            WebActionRouter.handleAction(activity, actionData, sourceEvtData);
        } catch (Exception ex) {
            return;
        }
    }
}
