/*
 * Lists the ncmd names the web screen's bridge accepts, as a single public string array with no
 * other behaviour.
 */
package com.obrerel.ui.mall.control;

/**
 * The ncmd names that UWNCWebActivity.handlerH5CallNative handles, reported to the page by
 * GetSystemInfo as availableNcmds. Keep it in step with that switch.
 */
public final class MallJsActions {

    /**
     * Holds 39 names, spelled exactly as the page sends them, case included. A name added to or
     * removed from the handler's switch must be added or removed here too.
     */
    public static final String[] actionNames = {
            "GoToMixedShare", "UpdateNavigation", "CloseWebView", "GetVisitHistoryList", "GetSystemInfo",
            "GetLoginUserInfo", "AddEVLEvent", "UpdateUserLoginState", "GoToLogin", "GoToNativeItemShare",
            "GoToFeedback", "PerformRemoteAction", "GetUqCallbackDataList", "GetPassData", "SetPassData",
            "GoToNewWebView", "DownloadImage", "SaveBase64Image", "ShareToFacebook", "ShareToWhatsApp",
            "GoToNativeUrlShare", "NotifyUpdateSubInfo", "MpPlayMusic", "MpStartUpdatingMusicPlayState",
            "MpEndUpdatingMusicPlayState", "MpGetAndPlayMusic", "MpPlayMusics", "MpIsCurrentMusic",
            "MpInsertNextMusic", "MpInsertNextMusics", "MpPause", "MpResume", "MpPlayNextItem",
            "MpPlayPrevItem", "MpGetAndPlayCol", "UpdateFollowUser", "PaySubscribePlan", "MpDownloadCol",
            "RewardedAdPremiumPauseAndResume"
    };

    /**
     * The private constructor keeps the class from being instantiated, so only the static array is
     * used.
     */
    private MallJsActions() {
    }
}
