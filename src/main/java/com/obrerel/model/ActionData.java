/*
 * Pairs an action key string with its ActionArg parameters and can parse both from JSON. fromJson
 * reads "actionKey" as a string, reads "actionArgs" as text, and passes that text to
 * ActionArg.fromJson. Unlike ActionArg.fromJson, it always returns an object, so a failed or
 * partial parse shows up as empty or null fields rather than as a null result.
 */
package com.obrerel.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole pair can be serialized because its ActionArg field is Serializable too; both fields
 * are mutable and may be null.
 */
public class ActionData implements Serializable {

    /**
     * Same text as the JSON key fromJson reads and as the field name below.
     */
    public static final String ACTION_KEY = "actionKey";

    /**
     * Each AK_ constant's value is exactly its own name, so a key parsed from JSON matches a
     * constant through String.equals.
     */
    public static final String AK_GoToADReward = "AK_GoToADReward";
    public static final String AK_GoToAccountHome = "AK_GoToAccountHome";
    public static final String AK_GoToAccountMyProfile = "AK_GoToAccountMyProfile";
    public static final String AK_GoToAccountNotifications = "AK_GoToAccountNotifications";
    public static final String AK_GoToAccountSettings = "AK_GoToAccountSettings";
    public static final String AK_GoToAccountSettingsFeedback = "AK_GoToAccountSettingsFeedback";
    public static final String AK_GoToAccountSettingsInviteFriends = "AK_GoToAccountSettingsInviteFriends";
    public static final String AK_GoToAccountSubscribe = "AK_GoToAccountSubscribe";
    public static final String AK_GoToArtistDetail = "AK_GoToArtistDetail";
    public static final String AK_GoToBuzzDetail = "AK_GoToBuzzDetail";
    public static final String AK_GoToBuzzHome = "AK_GoToBuzzHome";
    public static final String AK_GoToBuzzHome_Position = "AK_GoToBuzzHome_Position";
    public static final String AK_GoToBuzzTag = "AK_GoToBuzzTag";
    public static final String AK_GoToColDetail = "AK_GoToColDetail";
    public static final String AK_GoToDeeplink = "AK_GoToDeeplink";
    public static final String AK_GoToFBMessenger = "AK_GoToFBMessenger";
    public static final String AK_GoToGenresMore = "AK_GoToGenresMore";
    public static final String AK_GoToLibDownloadQueue = "AK_GoToLibDownloadQueue";
    public static final String AK_GoToLibLocal = "AK_GoToLibLocal";
    public static final String AK_GoToLibraryHome = "AK_GoToLibraryHome";
    public static final String AK_GoToLibraryMyPlaylists = "AK_GoToLibraryMyPlaylists";
    public static final String AK_GoToLibraryMyPlaylistsAdd = "AK_GoToLibraryMyPlaylistsAdd";
    public static final String AK_GoToLiveHome = "AK_GoToLiveHome";
    public static final String AK_GoToLiveRoom = "AK_GoToLiveRoom";
    public static final String AK_GoToLogin = "AK_GoToLogin";
    public static final String AK_GoToMarketDetail = "AK_GoToMarketDetail";
    public static final String AK_GoToMusicArtists = "AK_GoToMusicArtists";
    public static final String AK_GoToMusicCharts = "AK_GoToMusicCharts";
    public static final String AK_GoToMusicGenres = "AK_GoToMusicGenres";
    public static final String AK_GoToMusicHome = "AK_GoToMusicHome";
    public static final String AK_GoToMusicHome_Position = "AK_GoToMusicHome_Position";
    public static final String AK_GoToMusicPlayHome = "AK_GoToMusicPlayHome";
    public static final String AK_GoToMusicPlaylists = "AK_GoToMusicPlaylists";
    public static final String AK_GoToMusicVideos = "AK_GoToMusicVideos";
    public static final String AK_GoToNativeCacheManagement = "AK_GoToNativeCacheManagement";
    public static final String AK_GoToNotificationsActivity = "AK_GoToNotificationsActivity";
    public static final String AK_GoToNotificationsObrerelTeam = "AK_GoToNotificationsObrerelTeam";
    public static final String AK_GoToNotificationsChats = "AK_GoToNotificationsChats";
    public static final String AK_GoToNotificationsComments = "AK_GoToNotificationsComments";
    public static final String AK_GoToNotificationsContent = "AK_GoToNotificationsContent";
    public static final String AK_GoToNotificationsFollows = "AK_GoToNotificationsFollows";
    public static final String AK_GoToNotificationsLike = "AK_GoToNotificationsLike";
    public static final String AK_GoToNotificationsMention = "AK_GoToNotificationsMention";
    public static final String AK_GoToNotificationsMessages = "AK_GoToNotificationsMessages";
    public static final String AK_GoToPhoneDialing = "AK_GoToPhoneDialing";
    public static final String AK_GoToPhoneMessage = "AK_GoToPhoneMessage";
    public static final String AK_GoToPodcastEpisode = "AK_GoToPodcastEpisode";
    public static final String AK_GoToPodcastShow = "AK_GoToPodcastShow";
    public static final String AK_GoToPointsHome = "AK_GoToPointsHome";
    public static final String AK_GoToPointsProductDetail = "AK_GoToPointsProductDetail";
    public static final String AK_GoToProfleDetail = "AK_GoToProfleDetail";
    public static final String AK_GoToRecentPlay = "AK_GoToRecentPlay";
    public static final String AK_GoToSearch = "AK_GoToSearch";
    public static final String AK_GoToSearchTabHome = "AK_GoToSearchTabHome";
    public static final String AK_GoToSignup = "AK_GoToSignup";
    public static final String AK_GoToTaskCenter = "AK_GoToTaskCenter";
    public static final String AK_GoToURL = "AK_GoToURL";
    public static final String AK_GoToVideoDetail = "AK_GoToVideoDetail";
    public static final String AK_GoToWhatsApp = "AK_GoToWhatsApp";
    public static final String AK_PlayAndGoToPrivateFM = "AK_PlayAndGoToPrivateFM";
    public static final String AK_PlayMusicAndGoToMusicPlayHome = "AK_PlayMusicAndGoToMusicPlayHome";

    public static final String RA = "RA";

    private String actionKey;
    /**
     * Null after the no-arg constructor, or when fromJson finds no usable "actionArgs" value.
     */
    private ActionArg actionArgs;


    /**
     * Leaves both fields null; fromJson starts from this state.
     */
    public ActionData() {
    }

    /**
     * Stores both references as given; neither is checked for null.
     */
    public ActionData(String actionKey, ActionArg args) {
        this.actionKey = actionKey;
        this.actionArgs = args;
    }

    public ActionArg getActionArgs() {
        return actionArgs;
    }

    public String getActionKey() {
        return actionKey;
    }

    public void setActionArgs(ActionArg actionArgs) {
        this.actionArgs = actionArgs;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    /**
     * Never returns null. If the text is not a JSON object, the JSONException is caught and both
     * fields stay null; otherwise an absent actionKey becomes "". Example:
     * {"actionKey":"AK_GoToMusicHome","actionArgs":{"position":2}} yields key AK_GoToMusicHome and
     * an ActionArg with position 2.
     */
    public static ActionData fromJson(String josn) {
        ActionData data = new ActionData();
        try {
            JSONObject object = new JSONObject(josn);
            data.actionKey = object.optString("actionKey");
            // optString turns a nested object into its JSON text and also accepts arguments sent
            // as a string that holds JSON; an absent key gives "", which ActionArg.fromJson turns
            // into null.
            String actionArgs = object.optString("actionArgs");
            // A nested value that is not a JSON object, such as the number 5, arrives as "5";
            // ActionArg.fromJson cannot parse that as an object, so actionArgs becomes null.
            data.actionArgs = ActionArg.fromJson(actionArgs);
        } catch (JSONException e) {
        }
        return data;
    }

}
