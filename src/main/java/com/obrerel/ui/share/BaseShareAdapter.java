/*
 * Builds the list of share targets a share dialog shows, and holds the checks that subclasses run
 * when a target is tapped. The full constructor stores the scene, content type, channel registry
 * and exclusion list, then calls buildItems. buildItems picks rows by scene, by the global
 * restricted-mode flag and by which channels the registry reports as installed. Each row is a
 * DialogShareBean with a label, icon, numeric request code and tracking tag, and every later check
 * keys off that request code. The one-argument constructor skips buildItems and leaves the list
 * empty for a subclass to fill.
 */
package com.obrerel.ui.share;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.model.DialogShareBean;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.share.control.ShareContent;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import com.obrerel.lib.util.AppConfig;
import app.share.ShareBaseDialog;
import app.share.ShareCallbackManager;
import app.share.ShareChannel;
import app.share.ShareResultListener;

public abstract class BaseShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order. buildItems only appends, so the list must start empty, which the
     * fresh ArrayList in each constructor ensures.
     */
    protected List<DialogShareBean> shareItems;
    protected Context context;
    /**
     * Selects the branch in buildItems: values 1 to 4 add rows, and any other value leaves the
     * list empty.
     */
    protected int shareScene;
    /**
     * Not assigned in this class; subclasses set it.
     */
    protected ShareBaseDialog listener;
    protected ShareContent shareContent;
    /**
     * Looked up by request code to find a ShareChannel. When it is null, both readiness checks
     * return false and reportShareResult does nothing.
     */
    protected ShareCallbackManager channelRegistry;
    /**
     * Rows to hide in scene 3, matched by request code only; their labels and icons are ignored.
     */
    private List<DialogShareBean> excludedItems;
    private String contentType;
    /**
     * When true, scene 1 skips the cached-download lookup for music content.
     */
    private boolean skipDownloadCheck;
    /**
     * Compared with the literal DEFAULT in needsSourceTag, so it must stay non-null because equals
     * is called on it.
     */
    private String sourceTag = "DEFAULT";

    public BaseShareAdapter(Context context) {
        this.context = context;
        this.shareItems = new ArrayList<>();
    }

    /**
     * 构建分享item
     */
    private void buildItems() {
        // Read once per build, so a later change to the flag does not alter rows already built.
        boolean restrictedMode = AppConfig.restrictedMode;

        switch (shareScene) {
            case 1:
                // In restricted mode only the channel-independent rows remain, plus the 312 row if
                // its handler is installed.
                if (!restrictedMode) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.share_whatsapp), R.drawable.icon_whatsapp_share, 302, "WHATSAPP"));
                    shareItems.add(new DialogShareBean(context.getString(R.string.share_facebook), R.drawable.icon_facebook_share, 300, "FACEBOOK"));
                    shareItems.add(new DialogShareBean(context.getString(R.string.instagram), R.drawable.icon_instagram_share, 310, "INSTAGRAM"));

                    // The 311 row needs both a content type other than GAME and an installed
                    // handler in the registry.
                    if (!("GAME".equals(contentType))
                            && isInstagramStoriesReady(channelRegistry)) {
                        shareItems.add(new DialogShareBean(context.getString(R.string.instagram_stories), R.drawable.icon_instagram_stories_share, 311, "IG STORIES"));
                    }
                }
                if (isMessengerReady(channelRegistry)) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.messenger), R.drawable.icon_messenger_share, 312, "MESSENGER"));
                }
                shareItems.add(new DialogShareBean(context.getString(R.string.via_text), R.drawable.icon_text_share, 313, "VIA TEXT"));

                if (!skipDownloadCheck && "MUSIC".equals(contentType)) {
                    // Precondition: when the content type is MUSIC, shareContent must be non-null
                    // and its share object must be a Music, or this cast throws.
                    Music music = (Music) shareContent.getShareObj();
                    MusicFile file = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
                    DownloadFile downloadFile = null;
                    if (file != null) {
                        downloadFile = DownloadManager.getInstance().findFile(file.getMusicID(), file.getBeanType());
                    }

                    if (downloadFile != null && TextUtils.equals("hd", downloadFile.getQuality())) {
                    }
                }
                shareItems.add(new DialogShareBean(context.getString(R.string.copy_url), R.drawable.icon_copylink_share, 304, "COPYLINK"));
                shareItems.add(new DialogShareBean(context.getString(R.string.share_more), R.drawable.icon_more_share, 305, "MORE"));
                break;
            case 2:
                if (!restrictedMode) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.share_whatsapp), R.drawable.icon_whatsapp_share, 302, "WHATSAPP"));
                    shareItems.add(new DialogShareBean(context.getString(R.string.share_facebook), R.drawable.icon_facebook_share, 300, "FACEBOOK"));
                }
                shareItems.add(new DialogShareBean(context.getString(R.string.messenger), R.drawable.icon_messenger_share, 312, "MESSENGER"));
                // Scene 2 caps the list at five rows, checked before each optional row.
                // Unrestricted: 302, 300 and 312 make three, 310 makes four and 313 makes five, so
                // 304 and 305 are dropped. Restricted: 312, 313, 304 and 305 give four rows, and
                // 310 is skipped by the flag.
                if (shareItems.size() < 5 && !restrictedMode) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.instagram), R.drawable.icon_instagram_share, 310, "INSTAGRAM"));
                }
                if (shareItems.size() < 5) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.via_text), R.drawable.icon_text_share, 313, "VIA TEXT"));
                }
                if (shareItems.size() < 5) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.copy_url), R.drawable.icon_copylink_share, 304, "COPYLINK"));
                }
                if (shareItems.size() < 5) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.share_more), R.drawable.icon_more_share, 305, "MORE"));
                }
                break;
            case 3:
                if (!restrictedMode) {
                    // Scene 3 adds each of its four rows only when isNotExcluded finds no excluded
                    // bean with the same request code.
                    if (isNotExcluded(310)) {
                        shareItems.add(new DialogShareBean(context.getString(R.string.instagram), R.drawable.icon_instagram_share, 310, "INSTAGRAM"));
                    }
                }
                if (isNotExcluded(313)) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.via_text), R.drawable.icon_text_share, 313, "VIA TEXT"));
                }
                if (isNotExcluded(304)) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.copy_url), R.drawable.icon_copylink_share, 304, "COPYLINK"));
                }
                if (isNotExcluded(305)) {
                    shareItems.add(new DialogShareBean(context.getString(R.string.share_more), R.drawable.icon_more_share, 305, "MORE"));
                }
                break;
            case 4:
                shareContent.getShareObj();
                // Scene 4 offers only two rows, with request codes 5 and 6, and consults no
                // registry.
                shareItems.add(new DialogShareBean(context.getString(R.string.share_favorite), R.drawable.icon_share_to_btn_unfavourite_n, 5, "FAVOURITE"));
                shareItems.add(new DialogShareBean(context.getString(R.string.share_report), R.drawable.icon_report_share, 6, "REPORT"));
                break;
        }
    }

    /**
     * Returns true for a null list. Otherwise it scans linearly and returns false at the first
     * bean whose request code matches, so duplicates in the list make no difference.
     */
    private boolean isNotExcluded(int requestCode) {
        if (excludedItems == null) return true;
        for (int i = 0; i < excludedItems.size(); i++) {
            if (requestCode == excludedItems.get(i).getShareRequestCode())
                return false;
        }
        return true;
    }

    /**
     * Only the six listed codes need their app installed; for them a missing install shows a short
     * toast and returns false. Any other code, such as 304, 305 or 313, passes without touching
     * the channel. The channel must be non-null for the listed codes, since isInstalled is called
     * on it.
     */
    protected boolean canShareWith(int requestCode, ShareChannel shareChannel) {
        if ((requestCode == 311
                || requestCode == 302
                || requestCode == 300
                || requestCode == 310
                || requestCode == 312
                || requestCode == 301)
                && !shareChannel.isInstalled()
        ) {
            Toast.makeText(context, context.getResources().getString(R.string.tip_app_not_installed), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 分享时是否以来sourceTag
     */
    protected boolean needsSourceTag(int requestCode) {
        // True only for 310 or 311, and only after setSourceTag has replaced the default. For
        // example, 310 with the tag still DEFAULT gives false.
        return (requestCode == 310
                || requestCode == 311)
                && !sourceTag.equals("DEFAULT");
    }

    protected boolean isInstagramStoriesReady(ShareCallbackManager manager) {
        // Returns false when the registry is missing or has no handler under 311; otherwise it
        // returns that handler's installed state.
        if (manager != null) {
            ShareChannel channel = manager.getHandler(311);
            if (channel != null) {
                return channel.isInstalled();
            }
        }
        return false;
    }

    protected boolean isMessengerReady(ShareCallbackManager manager) {
        // Same rule as isInstagramStoriesReady, but for the handler under 312.
        if (manager != null) {
            ShareChannel channel = manager.getHandler(312);
            if (channel != null) {
                return channel.isInstalled();
            }
        }
        return false;
    }

    protected boolean isDirectShareCode(int requestCode) {
        // True for exactly four codes: 312, 301, 313 and 305.
        return requestCode == 312
                || requestCode == 301
                || requestCode == 313
                || requestCode == 305;
    }

    /**
     * 是否是特殊分享渠道
     */
    protected boolean isSpecialShareCode(int requestCode) {
        // A superset of isDirectShareCode that also includes 310 and 311.
        return requestCode == 312
                || requestCode == 301
                || requestCode == 313
                || requestCode == 305
                || requestCode == 310
                || requestCode == 311;
    }

    /**
     * 设置sourceTag
     */
    public void setSourceTag(String sourceTag) {
        // Any non-null value other than DEFAULT makes needsSourceTag true for 310 and 311.
        this.sourceTag = sourceTag;
    }

    /**
     * 回调上报特殊渠道的分享结果
     */
    protected void reportShareResult(int requestCode) {
        // Returns without effect when there is no registry, no handler for the code or no listener
        // on it. The listener receives the handler's track tag, or an empty string when that tag
        // is null.
        if (channelRegistry == null) return;
        ShareChannel channel = channelRegistry.getHandler(requestCode);
        if (channel == null) return;
        ShareResultListener listener = channel.getListener();
        if (listener != null) {
            listener.onSuccess(requestCode, channel.getTrackTag() != null ? channel.getTrackTag() : "");
        }
    }


    /**
     * All fields are assigned before buildItems runs, because it reads the scene, content type,
     * registry, exclusions and share content.
     */
    public BaseShareAdapter(Context context, ShareContent shareContent, ShareCallbackManager channelRegistry, String contentType, int shareScene, List<DialogShareBean> excludedItems, boolean skipDownloadCheck) {
        this.context = context;
        this.shareContent = shareContent;
        this.channelRegistry = channelRegistry;
        this.contentType = contentType;
        this.shareScene = shareScene;
        this.excludedItems = excludedItems;
        this.skipDownloadCheck = skipDownloadCheck;
        shareItems = new ArrayList<>();
        buildItems();
    }
}
