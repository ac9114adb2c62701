/*
 * Lets the user pick which storage volume downloads are saved to. getStorageList turns the
 * reported external storage paths into AppStorageBean rows, and the adapter lists them above a
 * footer that shows the resulting file location. A tap passes a login check and, for a non-phone
 * volume on the first change, a notice dialog before selectStorage writes the new root through
 * CacheFiles and re-marks the rows. currentPath holds the root read when the list loaded, and
 * finish compares it with the current root to broadcast the chosen storage's name after a change.
 */
package com.obrerel.ui.download.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rx.android.MainThreadScheduler;
import app.playbar.PlayBarFragment;
import app.evl.tracking.EvlTracker;
import app.rx.Schedulers;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.AppStorageBean;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.StorageHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.fragment.CommonDialogFragment;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.StorageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import prefs.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagementActivity extends TransBaseActivity {

    @BindView(R.id.rv_storage_choose)
    RecyclerView rvStorageChoose;
    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;
    /**
     * Footer text view that updateLocationText fills.
     */
    private TextView locationView;
    private StorageAdapter storageAdapter;

    /**
     * Download root read on the io thread in loadStorages, and overwritten on every reload; while
     * it is null, finish reports no change.
     */
    private String currentPath;

    private List<AppStorageBean> storageList;

    /**
     * Set only by a successful selectStorage; finish broadcasts its name.
     */
    private AppStorageBean selectedStorage;

    @BindString(R.string.download_manage_phone_storage)
    String phoneStorage;

    @OnClick(R.id.btn_back)
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Walks the paths from StorageUtils in order, skipping empty ones, missing or unreadable
     * directories and any path StatFs throws on. A path containing StorageHelper's storage path
     * becomes the phone entry; each other path is named with a counter that starts at 1 and
     * advances only on those, so [phone, card, card] yields the phone name, then positions 1 and
     * 2. A row is marked chosen when its path contains the current download root.
     */
    public static List<AppStorageBean> getStorageList(Context context) {
        String downloadRoot = CacheFiles.getDownloadRoot();
        List<String> storageList = StorageUtils.getExternalStoragePathsSafe(MusicApplication.getInstance());
        List<AppStorageBean> result = new ArrayList<>(storageList.size());
        int index = 1;
        for (String sl : storageList) {
            if (TextUtils.isEmpty(sl)) {
                continue;
            }
            File file = new File(sl);
            if (!file.exists() || !file.canRead()) {
                continue;
            }
            StatFs statFs = null;
            try {
                statFs = new StatFs(sl);
            } catch (Exception e) {
                // paths StatFs cannot read are skipped
            }

            if (statFs == null) {
                continue;
            }
            AppStorageBean bean = new AppStorageBean();
            if (sl.contains(StorageHelper.getStoragePath())) {
                bean.setPhoneStorage(true);
                bean.setName(context.getString(R.string.download_manage_phone_storage));
            } else {
                bean.setPhoneStorage(false);
                bean.setName(context.getString(R.string.download_manage_sd_position, index));
                index++;
            }
            bean.setChoose(sl.contains(downloadRoot));
            // Sizes come from StatFs in bytes; the adapter formats them for display.
            bean.setTotalSize(statFs.getTotalBytes());
            bean.setAvailableSize(statFs.getAvailableBytes());
            bean.setPath(sl);
            result.add(bean);
        }
        return result;
    }

    /**
     * The rows are rebuilt and shown synchronously, while the current download root is read on the
     * io scheduler and delivered on the main thread to refresh the footer. The subscription is
     * added to compositeDisposable, and onError is empty, so on failure the footer keeps its
     * earlier text. storageAdapter must already exist, which is why initViews runs first.
     */
    private void loadStorages() {
        storageList = getStorageList(DownloadManagementActivity.this);
        storageAdapter.setList(storageList);
        Observable.<String>create(emitter -> {
                    fetchDownloadPath(emitter);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String s) {
                        updateLocationText(s);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initViews() {
        tvTitle.setText(R.string.download_manage_title);
        rvStorageChoose.setLayoutManager(new LinearLayoutManager(this));
        rvStorageChoose.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_download_management, null);
        locationView = footerView.findViewById(R.id.tv_footer_location);
        // storageList is still null at this point; loadStorages supplies the rows afterwards
        // through setList.
        storageAdapter = new StorageAdapter(storageList);
        storageAdapter.addFooterView(footerView);
        rvStorageChoose.setAdapter(storageAdapter);
        storageAdapter.setOnItemClickListener(this::onStorageItemClick);
    }

    /**
     * Runs on the io thread and emits exactly once; the stream is never completed.
     */
    private void fetchDownloadPath(ObservableEmitter<String> emitter) throws Exception {
        currentPath = CacheFiles.getDownloadRoot();
        emitter.onNext(currentPath);
    }

    /**
     * position indexes storageList directly. A row already chosen is ignored. A logged-out user
     * gets the login dialog and nothing is selected. A logged-in user picking a non-phone volume
     * while the preference "is_first_change_download_root_path" is still true, which is its
     * default, sees the notice dialog first; in every other case the switch happens at once.
     */
    private void onStorageItemClick(BaseQuickAdapter adapter, View view, int position) {
        AppStorageBean bean = storageList.get(position);
        if (bean.isChoose()) {
            //already chosen position
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource(this, 1);
        } else {
            if (!bean.isPhoneStorage() && PreferenceUtils.getBoolean("is_first_change_download_root_path", true)) {
                //first change download root path, should show dialog
                showFirstChangeDialog(bean);
            } else {
                selectStorage(bean);
            }
        }
    }

    /**
     * The preference is cleared only here, after confirming, so a dialog left without confirming
     * appears again on the next card choice; it is cleared even if selectStorage fails.
     */
    private void onFirstChangeConfirmed(AppStorageBean chosenStorage, CommonDialogFragment dialog) {
        selectStorage(chosenStorage);
        PreferenceUtils.putBoolean("is_first_change_download_root_path", false);
    }

    /**
     * If CacheFiles.setDownloadRoot reports failure, nothing else changes and false is returned.
     * On success, each row whose path equals the chosen path is marked chosen and all others are
     * cleared, then the footer is rebuilt from the new path and the list redrawn.
     */
    private boolean selectStorage(AppStorageBean chosenStorage) {
        boolean result = CacheFiles.setDownloadRoot(chosenStorage.getPath());
        if (result) {
            for (AppStorageBean bean : storageList) {
                if (bean.getPath().equals(chosenStorage.getPath())) {
                    bean.setChoose(true);
                    selectedStorage = chosenStorage;
                } else {
                    bean.setChoose(false);
                }
            }
            updateLocationText(chosenStorage.getPath());
            storageAdapter.notifyDataSetChanged();
        }
        return result;
    }

    private void trackVisit() {
        EvlEvent visitEvent = EvlEventFactory.buildVisitEvent("DOWNLOADMANAGEMENT_VISIT");
        EvlTracker.getInstance().sendEvent(visitEvent);
    }

    private void showFirstChangeDialog(AppStorageBean chosenStorage) {
        CommonDialogFragment dialog = CommonDialogFragment.newInstance();
        dialog.setHideLeft(true)
                .setTitleRes(R.string.common_dialog_notice)
                .setContent(R.string.download_manage_choose_hint_lite, Gravity.START)
                .setRightButton(R.string.common_dialog_get, (d) -> {
                    onFirstChangeConfirmed(chosenStorage, d);
                });
        dialog.showSafely(this);
    }

    /**
     * The text is the external directory, a separator, "download", a separator and the user id,
     * with "free" for a logged-out user, e.g. <external dir>/download/free.
     */
    private void updateLocationText(String downloadPath) {
        StringBuilder fileLocation = new StringBuilder(CacheFiles.getExternalDir(downloadPath))
                .append(File.separator)
                .append("download")
                .append(File.separator);
        String uid;
        if (UserManager.getInstance().isLoggedIn()) {
            uid = UserManager.getInstance().getCurrentUid();
        } else {
            uid = "free";
        }
        fileLocation.append(uid);
        locationView.setText(getString(R.string.download_manage_file_location, fileLocation.toString()));
    }



    @Override
    public void finish() {
        // Broadcasts on "download_to_changed" only when the root read at load time exists and
        // differs from the current root, and a storage was selected here; the super call always
        // runs.
        boolean changed = currentPath != null && !currentPath.equals(CacheFiles.getDownloadRoot());
        if (changed) {
            if (selectedStorage != null) {
                LiveEventBus.get("download_to_changed").post(selectedStorage.getName());
            }
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before initViews uses them, and initViews creates
        // storageAdapter before loadStorages fills it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_management);
        ButterKnife.bind(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();
        initViews();
        loadStorages();
        trackVisit();

        // Observed for this activity's lifecycle; each "SD_CARD_MOUNTED_OR_NOT" event rebuilds the
        // rows and rereads the download root, and the payload string is ignored.
        LiveEventBus
                .get("SD_CARD_MOUNTED_OR_NOT", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                loadStorages();
            }
        });
    }

    /**
     * Binds one storage row: name, formatted total and available sizes, a check mark and an icon
     * with a background chosen by storage type.
     */
    private static class StorageAdapter extends BaseCommonAdapter<AppStorageBean> {

        public StorageAdapter(List<AppStorageBean> list) {
            super(R.layout.item_phone_storage, list);
        }

        @Override
        protected void convert(BaseViewHolderEx helper, AppStorageBean item) {
            ImageView icon = (ImageView) helper.getViewOrNull(R.id.iv_storage_icon);
            ImageView chooseView = (ImageView) helper.getViewOrNull(R.id.iv_choose);
            // Tints the check image black over its drawable on every bind.
            chooseView.setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
            String totalSize = FormatUtils.formatSizeWithUnit(item.getTotalSize());
            String availableSize = FormatUtils.formatSizeWithUnit(item.getAvailableSize());
            ((TextView) helper.getViewOrNull(R.id.tv_storage_name)).setText(item.getName());
            ((TextView) helper.getViewOrNull(R.id.tv_fs_status)).setText(helper.itemView().getContext().getString(R.string.download_manage_fs_status, totalSize, availableSize));
            // INVISIBLE rather than GONE keeps the check mark's space in the row whether it is
            // chosen or not.
            helper.getViewOrNull(R.id.iv_choose).setVisibility(item.isChoose() ? View.VISIBLE : View.INVISIBLE);
            if (item.isPhoneStorage()) {
                icon.setImageResource(R.drawable.icon_phone_storage);
                icon.setBackgroundResource(R.drawable.bg_phone_storage);
            } else {
                icon.setImageResource(R.drawable.icon_sd_card);
                icon.setBackgroundResource(R.drawable.bg_sd_card);
            }
        }
    }
}
