/*
 * Shows a full-screen dialog that lists songs or podcast episodes, lets the user pick which ones
 * to download, and passes the picks to DownloadHelper. showMusicList or showEpisodeList sets the
 * content type and opens the dialog, whose onCreate binds the views and builds the adapter, then
 * loads the items and selects each eligible one. Row taps and select all update shared counters
 * (selectedCount, selectedMediaSize, freeDownloadCount), and refreshHeader displays them. The
 * download button checks the network, quality tier, storage and per-item permission. It then
 * splits the selection into downloadable and unavailable lists, may go through a reward ad via the
 * AuthCallback, shows a partial-download tip and starts the download.
 */
package com.obrerel.kit.function;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.adc.DisplayCutoutHelper;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadHelper;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadPermissionChecker;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.AppStorageBean;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Item;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.download.activity.DownloadManagementActivity;
import com.obrerel.ui.download.adapter.DownloadMusicSelectAdapter;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.setting.AudioSettingActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.QualityPrefs;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ads.AuthCallback;
import app.ads.RewardAdManager;
import app.download.Downloader;
import app.image.ImageLoader;
import skin.SkinManager;

/**
 * Generic over the item type so the same dialog serves songs and episodes. It implements
 * AuthCallback so RewardAdManager can report back through onResult when a reward ad is needed
 * before downloading.
 */
public class DownloadMusicSelectDialog<T extends Item> extends Dialog implements AuthCallback {
    
    @BindView(R.id.rcv_musics)
    RecyclerView rcvMusics;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    @BindView(R.id.tv_music_size)
    TextView tvMusicSize;
    @BindView(R.id.iv_select_all)
    ImageView ivSelectAll;
    @BindView(R.id.tv_download_to)
    TextView tvDownloadTo;
    @BindView(R.id.fl_download)
    FrameLayout flDownload;
    @BindView(R.id.fl_download_to)
    FrameLayout flDownloadTo;
    @BindView(R.id.tv_quality)
    TextView tvQuality;
    @BindView(R.id.dialog_content_layout)
    View bottomRootView;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.tv_save_data)
    TextView tvSaveData;
    @BindView(R.id.rl_quality_and_size)
    RelativeLayout rlQualityAndSize;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Time of the last accepted button click, used by onViewClicked to drop repeated taps; it
     * starts at 0, so the first click always passes.
     */
    private long lastClickTime;
    /**
     * Either "MUSIC" or "EPISODE", set by the show methods. It picks title strings, tip dialogs,
     * the download route and whether the free-tier limit applies.
     */
    private String contentType;
    private ColDetail colDetail;
    private String episodeListId;
    private SourceEvtData sourceEvtData;

    private List<T> items = new ArrayList<>();

    private DownloadMusicSelectAdapter<T> adapter;
    /**
     * Number of rows currently ticked. Select all compares it with selectableCount to decide
     * between selecting everything and clearing everything.
     */
    private int selectedCount;
    /**
     * Sum of the media sizes of the ticked items at each item's current quality; refreshHeader
     * formats it and checkStorage tests it.
     */
    private long selectedMediaSize;
    /**
     * Selection state keyed by item ID. A key exists only for items that can be downloaded; a
     * missing key (null) marks a blocked row, and the click handler shows a reason instead of
     * toggling it.
     */
    private HashMap<String, Boolean> itemChecked = new HashMap<>();
    private HashMap<String, Item> itemMap = new HashMap<>();

    /**
     * Number of rows that can be ticked. updateSelection(true) recounts it, and
     * markDownloadableItems raises it when an item becomes eligible after a subscription change.
     */
    private int selectableCount;
    /**
     * Number of ticked items that allow free download, which decides whether the download button
     * shows the watch-video icon.
     */
    private int freeDownloadCount = 0;

    /**
     * Filled on each download click: downloadableItems holds the ticked items that pass the
     * permission check and the limit, and unavailableItems holds the rest. The tip dialogs and
     * startDownload read both lists later.
     */
    private List<T> downloadableItems = new ArrayList<>();
    private List<T> unavailableItems = new ArrayList<>();
    private FragmentActivity activity;

    public DownloadMusicSelectDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        // The cast requires a FragmentActivity context; any other Context throws
        // ClassCastException here. The activity is also the lifecycle owner for the event
        // observers.
        activity = (FragmentActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup runs before setContentView; setFullScreenWindow then widens the window to
        // fill the screen. The calls after ButterKnife.bind depend on the bound views.
        LoginDialogHelper.setupDialogWindow(this, this.activity, R.color.black);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_music_select, null);
        setContentView(content);
        ButterKnife.bind(this, content);
        setCancelable(true);
        // Back press can close the dialog, but a touch outside it cannot.
        setCanceledOnTouchOutside(false);
        setFullScreenWindow();
        applySkinColors();
        initContent();
        observeEvents();
    }

    private void applySkinColors() {
        SkinManager.getInstance().setRoundedBackground(flDownload);
        // In the dark theme the label uses the skin's background color on the rounded button;
        // otherwise it is opaque white.
        tvDownload.setTextColor(SkinManager.getInstance().isDarkTheme() ? SkinAttribute.bgColor5 : 0xFFFFFFFF);
    }

    private void initContent() {
        // The download target label defaults to phone storage and switches to the name of the
        // storage entry whose path equals the current download root.
        List<AppStorageBean> list = DownloadManagementActivity.getStorageList(this.activity);
        String currentPath = CacheFiles.getDownloadRoot();
        String storageName = this.activity.getString(R.string.download_manage_phone_storage);
        for (AppStorageBean item : list) {
            if (item.getPath() != null && item.getPath().equals(currentPath)) {
                storageName = item.getName();
                break;
            }
        }
        String formattedText = this.activity.getString(R.string.download_manage_download_to, storageName);
        tvDownloadTo.setText(formattedText);

        updateQualityText(QualityPrefs.getMusicQuality());
        ((GradientDrawable) tvSaveData.getBackground()).setStroke(DensityUtils.dpToPx(activity, 0.5f), SkinAttribute.imgColor2);

        // The adapter receives the same items list and itemChecked map the dialog updates, so its
        // rows follow the selection state kept here.
        adapter = new DownloadMusicSelectAdapter<>(items, itemChecked, true, 1);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                T item = items.get(position);
                Boolean checked = itemChecked.get(item.getItemID());
                // A missing entry means the item was skipped as not downloadable by
                // updateSelection or markDownloadableItems.
                if (checked == null) {
                    // item cannot be selected for download
                    showDownloadBlockedTip(item);
                    return;
                }
                // getViewByPosition counts header rows, so the header count is added to the data
                // position to reach the row's checkbox view.
                ImageView ivCheck = (ImageView) adapter.getViewByPosition(position + adapter.getHeaderLayoutCount(), R.id.iv_choose);
                String quality = item.getCurQuality(false);
                if (checked) {
                    selectedCount--;
                    // The size uses the item's current quality, so toggling an item adds or
                    // removes the same amount the quality-change observer would compute.
                    selectedMediaSize -= item.getMediaSizeByQuality(quality);
                    itemChecked.put(item.getItemID(), false);
                    adapter.updateChooseView(ivCheck, false);
                } else {
                    selectedCount++;
                    selectedMediaSize += item.getMediaSizeByQuality(quality);
                    itemChecked.put(item.getItemID(), true);
                    adapter.updateChooseView(ivCheck, true);
                }
                refreshHeader();
                // !checked is the new state: true when the row was just ticked, so the
                // free-download count goes up; false when it was unticked, so it goes down.
                boolean isFreeDownload = updateFreeDownloadCount(item, !checked);
                tvDownload.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isFreeDownload ? R.drawable.icon_free_download_watch_video : 0, 0);
            }
        });
        rcvMusics.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        adapter.setRecyclerView(rcvMusics);
        rcvMusics.setAdapter(adapter);
    }

    private void onDownloadClicked() {
        // Stops if the activity is already destroyed, since everything below shows UI on it.
        if (ImageLoader.isContextDestroyed(this.activity))
            return;

        EvlEventFactory.sendClickEventWithSource("BUT_POP_DOWNLOAD_CLICK", sourceEvtData);

        if (!AppUtils3.isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.prompt_no_network_play);
            return;
        }

        String quality = QualityPrefs.getMusicQuality();
        boolean hasSubscription = UserManager.getInstance().hasSubscription();
        // The download stops here when the chosen quality is hd and either hasSubscription is
        // false or hasActiveSubscription is true. Logged-in users go to the subscription page and
        // others see the login dialog.
        if ("hd".equals(quality) && (!hasSubscription || UserManager.getInstance().hasActiveSubscription())) {
            if (UserManager.getInstance().isLoggedIn()) {
                NavigationUtils.openSubscriptionPage(this.activity, 10, 0);
            } else {
                LoginDialogHelper.showLoginDialogForSource(this.activity, 1);
            }
            return;
        }

        // The storage check uses the selected total size against the download root; when it fails,
        // the download stops.
        if (!Downloader.checkStorage(CacheFiles.getDownloadRoot(), false, selectedMediaSize))
            return;

        // Both lists are rebuilt from scratch on each click so that results from an earlier
        // attempt do not carry over.
        this.downloadableItems.clear();
        this.unavailableItems.clear();
        boolean hasFreeDownload = false;
        for (T item : items) {
            Boolean checked = itemChecked.get(item.getItemID());
            // Blocked (null) and unticked (false) items are both left out.
            if (checked == null || !checked)
                continue;

            int permissionError = DownloadPermissionChecker.checkPermission(item);
            if (permissionError != 0) {
                this.unavailableItems.add(item);
            } else {
                this.downloadableItems.add(item);
                // hasFreeDownload becomes true once any downloadable item allows free download,
                // and it stays true after that.
                if (!hasFreeDownload) {
                    hasFreeDownload = item.isAbleFreeDownload();
                }
            }
        }

        // without a subscription, only as many songs as the download limit allows are kept
        if (!hasSubscription && "MUSIC".equals(this.contentType)) {
            // remaining is the limit minus the number of downloadable items, using the playlist
            // limit when logged in and the download limit otherwise. For example, a limit of 5
            // with 8 downloadable items gives -3.
            int remaining = (UserManager.getInstance().isLoggedIn() ?
                    UserManager.getInstance().getPlaylistLimit() :
                    UserManager.getInstance().getDownloadLimit())
                    - this.downloadableItems.size();
            if (remaining < 0) {
                // With remaining at -3 and 8 items, keepCount is 5. Items 5 to 7 move to
                // unavailableItems, and downloadableItems keeps the first 5 in list order.
                int keepCount = this.downloadableItems.size() + remaining;
                List<T> excess = this.downloadableItems.subList(keepCount, this.downloadableItems.size());
                this.unavailableItems.addAll(excess);
                this.downloadableItems = this.downloadableItems.subList(0, keepCount);
            }
        }

        // The reward flow is used only when there is a free-download item, the list is not empty
        // and the dialog is not over MainActivity; in any other case the download goes ahead at
        // once.
        if (!hasFreeDownload || this.downloadableItems.isEmpty() || this.activity instanceof MainActivity) {
            this.onConfirm(true);
        } else {
            // The callback wraps this dialog, so the reward result comes back through onResult.
            RewardAdManager.RewardCallback callback = new RewardAdManager.RewardCallback<>(this);
            RewardAdManager.getInstance().requestRewardForItems(this.activity, this.downloadableItems, this.contentType, callback);
        }
    }

    /**
     * A subscription change can unblock items, so the list is rescanned only while the dialog is
     * visible.
     */
    private void onSubStatusChanged(Integer status) {
        if (isShowing()) {
            markDownloadableItems();
        }
    }

    /**
     * Recomputes selection, size and free-download count from scratch. select=true ticks every
     * eligible item and recounts selectableCount; select=false unticks them but keeps
     * selectableCount, so select all can toggle back.
     */
    private void updateSelection(boolean select) {
        selectedMediaSize = 0;
        freeDownloadCount = 0;
        if (select) {
            selectableCount = 0;
        }

        for (T item : items) {
            String itemId = item.getItemID();
            String itemType = item.getBeanType();
            String quality = item.getCurQuality(false);
            // An item with no ID is never given a map entry, so its row stays blocked.
            if (TextUtils.isEmpty(itemId))
                continue;

            int permissionError = DownloadPermissionChecker.checkPermission(item);
            // Items with permission error -2 or -7, items already queued and items already
            // downloaded get no entry. Other nonzero permission errors stay selectable here and
            // are separated out only when download is tapped.
            if (permissionError == -2 || permissionError == -7)
                continue;

            if (DownloadManager.getInstance().isInQueue(itemId, itemType))
                continue;

            if (DownloadCacheManager.getInstance().isDownloaded(itemId, itemType))
                continue;

            if (select) {
                itemChecked.put(itemId, true);
                selectableCount++;
                selectedMediaSize += item.getMediaSizeByQuality(quality);
                if (item.isAbleFreeDownload()) {
                    freeDownloadCount++;
                }
            } else {
                itemChecked.put(itemId, false);
            }
        }

        boolean isFreeDownload = isFreeDownloadAvailable(freeDownloadCount);
        tvDownload.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isFreeDownload ? R.drawable.icon_free_download_watch_video : 0, 0);

        // When clearing, selectedCount drops to 0. When selecting, it equals selectableCount, so
        // select all reads as fully selected.
        selectedCount = select ? selectableCount : 0;
        // Rebinding the whole list redraws every checkbox from itemChecked.
        adapter.setList(items);
    }

    /**
     * Runs the same eligibility checks as updateSelection but only adds items that had no entry
     * yet. New items are added unticked and counted as selectable, and existing choices are left
     * alone.
     */
    private void markDownloadableItems() {
        boolean hasNewItems = false;
        for (T item : items) {
            String itemId = item.getItemID();
            String itemType = item.getBeanType();
            if (TextUtils.isEmpty(itemId))
                continue;

            int permissionError = DownloadPermissionChecker.checkPermission(item);
            if (permissionError == -2 || permissionError == -7)
                continue;

            if (DownloadManager.getInstance().isInQueue(itemId, itemType))
                continue;

            if (DownloadCacheManager.getInstance().isDownloaded(itemId, itemType))
                continue;

            if (itemChecked.get(itemId) == null) {
                itemChecked.put(itemId, false);
                selectableCount++;
                hasNewItems = true;
            }
        }

        // The list is redrawn only if at least one row became selectable.
        if (hasNewItems) {
            adapter.setList(items);
        }
    }

    /**
     * Shows why a row cannot be ticked. The checks run in the same order as the eligibility
     * filter, and episodes get their own wording for the queued and downloaded cases.
     */
    private void showDownloadBlockedTip(T item) {
        String itemId = item.getItemID();
        String itemType = item.getBeanType();
        if (TextUtils.isEmpty(itemId)) {
            ToastUtils.showToastResId(R.string.download_multi_no_music_id);
            return;
        }

        int permissionError = DownloadPermissionChecker.checkPermission(item);
        // Error -2 shows the not-supported toast and -7 opens the subscription guide. Items that
        // fail none of these checks show nothing.
        if (permissionError == -2) {
            ToastUtils.showToastResId(R.string.dialog_not_supper_download_music);
        } else if (permissionError == -7) {
            DownloadPermissionSync.showVipGuide(R.string.subsintdown, "SUBSINTDOWNGUIDE");
        } else if (DownloadManager.getInstance().isInQueue(itemId, itemType)) {
            int resId = "EPISODE".equals(itemType) ?
                    R.string.podcast_download_episode_is_downloading :
                    R.string.download_multi_choose_downloading_tip;
            ToastUtils.showToastResId(resId);
        } else if (DownloadCacheManager.getInstance().isDownloaded(itemId, itemType)) {
            int resId = "EPISODE".equals(itemType) ?
                    R.string.podcast_download_episode_is_downloaded :
                    R.string.download_multi_choose_downloaded_tip;
            ToastUtils.showToastResId(resId);
        }
    }

    /**
     * The count changes only for items that allow free download. The return value decides whether
     * the download button shows the watch-video icon.
     */
    private boolean updateFreeDownloadCount(Item item, boolean added) {
        if (item.isAbleFreeDownload()) {
            if (added) {
                freeDownloadCount++;
            } else {
                freeDownloadCount--;
            }
        }
        return isFreeDownloadAvailable(freeDownloadCount);
    }

    private boolean isFreeDownloadAvailable(int count) {
        // No free download when nothing eligible is ticked or when RewardAdManager reports a
        // reward is required.
        if (count <= 0 || RewardAdManager.getInstance().isRewardRequired(null)) {
            return false;
        }

        // For music without a subscription, a free download also needs a positive download limit,
        // taken from the playlist limit when logged in.
        if (!UserManager.getInstance().hasSubscription() && "MUSIC".equals(this.contentType)) {
            int limit = UserManager.getInstance().isLoggedIn() ?
                    UserManager.getInstance().getPlaylistLimit() :
                    UserManager.getInstance().getDownloadLimit();
            return limit > 0;
        }
        return true;
    }

    @Override
    public void onResult(boolean confirmed) {
        onConfirm(confirmed);
    }

    private void onConfirm(boolean confirmed) {
        // A refusal clears the pending list and closes the dialog without downloading.
        if (!confirmed) {
            this.downloadableItems.clear();
            dismiss();
        } else {
            // The tip is shown first and the download starts right after it, without waiting.
            // startDownload then dismisses the dialog, and the tip is shown on the activity.
            if ("EPISODE".equals(this.contentType)) {
                showEpisodeSubscribeTip();
            } else {
                showSongPartialTip();
            }
            startDownload(this.downloadableItems);
        }
    }

    /**
     * Does nothing unless some items were held back.
     */
    private void showEpisodeSubscribeTip() {
        int unavailableCount = unavailableItems.size();
        if (unavailableCount > 0) {
            int downloadableCount = downloadableItems.size();
            // getLocalizedString chooses between a singular and a plural string by count.
            String part1 = AppUtils.getLocalizedString(this.activity, downloadableCount,
                    R.string.podcast_download_multi_downloading_tip_1,
                    R.string.podcast_download_multi_downloading_tip);
            String part2 = AppUtils.getLocalizedString(this.activity, unavailableCount,
                    R.string.podcast_download_subscribe_downloading_tip_1,
                    R.string.podcast_download_subscribe_downloading_tip);

            String message;
            if (UserManager.getInstance().isLoggedIn()) {
                String batchTip = MusicApplication.getInstance().getString(R.string.downloadvip_batch);
                // The batch template is used only when it contains exactly three %s placeholders;
                // otherwise the two localized parts are joined with a newline.
                if (batchTip == null || !batchTip.contains("%s") || countOccurrences(batchTip, "%s") != 3) {
                    message = String.format("%s\n%s", part1, part2);
                } else {
                    // For example, 3 downloadable and 1 unavailable give the arguments "3 episodes
                    // are", "1 episode" and "is".
                    String downloadableWords = downloadableItems.size() == 1 ? " episode is" : " episodes are";
                    String unavailable = unavailableCount == 1 ? " episode" : " episodes";
                    String available = unavailableCount == 1 ? "is" : "are";
                    message = String.format(batchTip, downloadableItems.size() + downloadableWords, unavailableCount + unavailable, available);
                }
            } else {
                message = String.format("%s\n%s", part1, part2);
            }

            DialogHelper.showNotVipDialog(this.activity, message, 14);
        }
    }

    /**
     * Like the episode tip, this does nothing unless items were held back; the popup also lets the
     * user start downloading those items.
     */
    private void showSongPartialTip() {
        int unavailableCount = unavailableItems.size();
        if (unavailableCount > 0) {
            int downloadableCount = this.downloadableItems.size();
            String downloadableWords = downloadableCount == 1 ? " song is" : " songs are";
            String unavailableWords = unavailableCount == 1 ? " song is" : " songs are";

            String tip1;
            // If formatting the template throws, the raw template text is shown instead, so a bad
            // resource string does not crash the dialog.
            try {
                String template = getContext().getResources().getString(R.string.partdownload_1);
                tip1 = String.format(template, this.downloadableItems.size() + downloadableWords);
            } catch (Exception e) {
                tip1 = getContext().getResources().getString(R.string.partdownload_1);
            }

            String tip2;
            try {
                String template = getContext().getResources().getString(R.string.partdownload_2);
                tip2 = String.format(template, unavailableCount + unavailableWords);
            } catch (Exception e) {
                tip2 = getContext().getResources().getString(R.string.partdownload_2);
            }

            // A copy is taken so that a later download click, which clears unavailableItems, does
            // not empty the list this popup's callback will download.
            List<T> unavailableCopy = new ArrayList<>(this.unavailableItems);
            DialogHelper.showSubscriptionPopupWithText(this.activity, 19, colDetail, tip1, tip2, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean confirmed) {
                    if (confirmed != null && confirmed) {
                        startDownload(unavailableCopy);
                    }
                }
            });
        }
    }

    private void startDownload(List<T> mediaItems) {
        // An empty or null list simply closes the dialog.
        if (mediaItems == null || mediaItems.isEmpty()) {
            dismiss();
            return;
        }

        // Episodes go through the podcast ID, songs from a collection go through colDetail, and
        // other songs are downloaded on their own.
        if ("EPISODE".equals(this.contentType)) {
            DownloadHelper.downloadEpisodes(activity, (List) mediaItems, episodeListId, sourceEvtData);
        } else if (this.colDetail != null) {
            DownloadHelper.downloadCollection(colDetail, activity, (List) mediaItems, sourceEvtData);
        } else {
            DownloadHelper.downloadMusics(activity, (List) mediaItems, null, sourceEvtData);
        }
        dismiss();
    }

    public void showMusicList(ColDetail collection, List<T> mediaItems, SourceEvtData sourceEvtData) {
        this.contentType = "MUSIC";
        this.colDetail = collection;
        this.sourceEvtData = sourceEvtData;
        // show() comes first because the first show triggers onCreate, which binds the views and
        // creates the adapter that setItems and refreshHeader use.
        show();
        setItems(mediaItems);
        refreshHeader();
    }

    public void showEpisodeList(List<T> mediaItems, String podcastId, SourceEvtData sourceEvtData) {
        this.contentType = "EPISODE";
        this.episodeListId = podcastId;
        this.sourceEvtData = sourceEvtData;
        // Same order as showMusicList: show() must run before the views and adapter are used.
        show();
        setItems(mediaItems);
        refreshHeader();
    }

    @OnClick({R.id.btn_back, R.id.fl_select_all, R.id.fl_download, R.id.rl_quality_and_size, R.id.fl_download_to})
    public void onViewClicked(View view) {
        // ignore clicks that follow the previous one within 400 ms
        if ((System.currentTimeMillis() - lastClickTime > 0) && (System.currentTimeMillis() - lastClickTime < 400)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (view.getId()) {
            case R.id.fl_select_all:
                // When every selectable item is ticked the two counts match and select=false
                // clears them; otherwise all eligible items are selected.
                updateSelection(selectableCount != selectedCount);
                refreshHeader();
                break;
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.fl_download:
                onDownloadClicked();
                break;
            case R.id.fl_download_to:
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource(activity, 1);
                } else {
                    ActivityLauncher.startActivity(activity, DownloadManagementActivity.class);
                }
                break;
            case R.id.rl_quality_and_size:
                AudioSettingActivity.start(activity);
                 break;
            default:
                break;
        }
    }

    /**
     * Replaces the list and its selection state, then selects every eligible item.
     */
    private void setItems(List<T> mediaItems) {
        items.clear();
        items.addAll(mediaItems);
        itemChecked.clear();
        updateSelection(true);
    }

    private void refreshHeader() {
        int singularResId;
        int pluralResId;
        if ("EPISODE".equals(this.contentType)) {
            singularResId = R.string.podcast_download_select_song_title;
            pluralResId = R.string.podcast_download_select_songs_title;
        } else {
            singularResId = R.string.download_multi_select_song_title;
            pluralResId = R.string.download_multi_select_songs_title;
        }

        // The title shows the number of selected items with singular or plural wording.
        String title = AppUtils.getLocalizedString(this.activity, selectedCount, singularResId, pluralResId);
        tvTitle.setText(title);
        String sizeText = FormatUtils.formatSizeWithUnit(selectedMediaSize);
        tvMusicSize.setText(String.format(" (%s)", sizeText));
        // The select-all icon is on only when there is at least one selected item and all
        // selectable items are selected; with no selection, the download button is disabled.
        SkinManager.getInstance().setEditChoseIcon(ivSelectAll, selectedCount == selectableCount && selectedCount > 0);
        flDownload.setEnabled(selectedCount > 0);
    }

    @Override
    public void dismiss() {
        // Any exception thrown while closing is swallowed, so dismiss can be called from callbacks
        // and events at any time.
        try {
            super.dismiss();
        } catch (Exception e) {
            // failures while dismissing are ignored
        }
    }

    private void setFullScreenWindow() {
        Window window = getWindow();
        if (window == null)
            return;

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The cutout mode is set only on API 28 and above.
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutoutHelper.setCutoutMode(params, 1);
        }
        window.setAttributes(params);
        // These flags let the layout extend under the status bar while keeping stable insets.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void observeEvents() {
        // Every observer is tied to the activity's lifecycle, not the dialog's, so each one checks
        // isShowing before touching the UI.
        LiveEventBus.get("sub_status_change", Integer.class)
                .observe(activity, DownloadMusicSelectDialog.this::onSubStatusChanged);

        // Login and logout events both close an open dialog.
        Observer<String> dismissOnUserEvent = new Observer<String>() {
            @Override
            public void onChanged(String data) {
                if (isShowing()) {
                    dismiss();
                }
            }
        };
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
                .observe(activity, dismissOnUserEvent);
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class)
                .observe(activity, dismissOnUserEvent);

        LiveEventBus.get("download_to_changed", String.class)
                .observe(activity, new Observer<String>() {
                    @Override
                    public void onChanged(String storageName) {
                        if (isShowing()) {
                            String formattedText = activity.getString(R.string.download_manage_download_to, storageName);
                            tvDownloadTo.setText(formattedText);
                        }
                    }
                });

        // A quality change updates the quality label and recomputes the selected size from the
        // ticked items at their current quality. The free-download state and counts stay as they
        // are.
        LiveEventBus.get("music_quality_changed", String.class)
                .observe(activity, new Observer<String>() {
                    @Override
                    public void onChanged(String quality) {
                        if (!isShowing())
                            return;

                        updateQualityText(quality);
                        selectedMediaSize = 0;
                        for (Item item : DownloadMusicSelectDialog.this.items) {
                            Boolean checked = itemChecked.get(item.getItemID());
                            if (checked != null && checked) {
                                String itemQuality = item.getCurQuality(false);
                                selectedMediaSize = selectedMediaSize + item.getMediaSizeByQuality(itemQuality);
                            }
                        }
                        String sizeText = FormatUtils.formatSizeWithUnit(selectedMediaSize);
                        tvMusicSize.setText(String.format(" (%s)", sizeText));
                    }
                });
    }

    private void updateQualityText(String quality) {
        // Only "ld", "md" and "hd" are handled. Any other value leaves the label unchanged, and
        // only "ld" shows the save-data badge.
        if ("ld".equals(quality)) {
            tvQuality.setText(R.string.hd_normal);
            tvSaveData.setVisibility(View.VISIBLE);
        } else if ("md".equals(quality)) {
            tvQuality.setText(R.string.hd_high);
            tvSaveData.setVisibility(View.GONE);
        } else if ("hd".equals(quality)) {
            tvQuality.setText(R.string.hd_extreme);
            tvSaveData.setVisibility(View.GONE);
        }
    }

    /**
     * Counts non-overlapping matches by moving past each match by the target length; for example,
     * "%s and %s, %s" returns 3.
     */
    public static int countOccurrences(String input, String target) {
        if (!input.contains(target)) {
            return 0;
        }
        int count = 0;
        if (input.contains(target)) {
            int index = 0;
            while ((index = input.indexOf(target, index)) >= 0) {
                count++;
                index += target.length();
            }
        }
        return count;
    }

}
