/*
 * Binds rows of the active download queue, showing each file's name, percent progress and a status
 * text chosen from DownloadManager's state code, and recolouring the progress bar on every bind.
 * The row-tap and delete-button listeners are registered once, in the constructor. Tapping a row
 * changes the task through DownloadTaskManager according to its current state, and the delete
 * button opens a confirmation dialog before the download is removed. Each tap also reports a named
 * click to EvlTracker.
 */
package com.obrerel.ui.download.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadTaskManager;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.model.DownloadFile;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;

import java.util.List;

import app.evl.tracking.EvlTracker;

public class DownloadingItemAdapter extends BaseCommonAdapter<DownloadFile> {

    /**
     * The same list that is passed to the base adapter.
     */
    List<DownloadFile> mDownLoadingFiles;

    /**
     * Created on the first delete tap and reused; it receives the DownloadFile that was handed to
     * the dialog and does nothing when given null.
     */
    private ActionCallback delDownloadingListener;

    public DownloadingItemAdapter(Context context, List<DownloadFile> downLoadingFiles) {
        super(R.layout.item_downloading_layout, downLoadingFiles);
        this.mDownLoadingFiles = downLoadingFiles;
        addItemClickListener();
    }

    private void addItemClickListener() {
        // Registering the delete button is what makes the child-click listener fire for it.
        addChildClickViewIds(R.id.btn_delete);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DownloadFile downloadFile = getItem(position);
                // Headers count in the RecyclerView's positions, so the header count is added to
                // the data position to find the row's holder.
                BaseViewHolderEx holder = (BaseViewHolderEx) getRecyclerView().findViewHolderForAdapterPosition(position + getHeaderLayoutCount());
                int state = DownloadManager.getInstance().getState(downloadFile.getDownloadID());
                // Codes follow refreshUi's labels. State 3, which is shown with byte progress, is
                // cancelled and labelled paused, and a list-reset event is posted. State 2
                // (paused) or 5 (failed) goes through pauseFile, is labelled waiting and is
                // reported as Resume. Any other state is cancelled and labelled paused.
                if (state == 3) {
                    holder.setText(R.id.tv_progress, R.string.library_queue_paused);
                    DownloadTaskManager.getInstance().cancelFile(downloadFile);
                    LiveEventBus.get("lib_head_list_reset").post("lib_head_list_reset");

                    EvlTracker.getInstance().reportClick(String.format("DOWNLOADQUEUE_%s_CLICK","Pause"));
                } else if (state == 2 || state == 5) {
                    DownloadTaskManager.getInstance().pauseFile(downloadFile);
                    holder.setText(R.id.tv_progress, R.string.library_queue_waiting);

                    EvlTracker.getInstance().reportClick(String.format("DOWNLOADQUEUE_%s_CLICK","Resume"));
                } else {
                    DownloadTaskManager.getInstance().cancelFile(downloadFile);
                    holder.setText(R.id.tv_progress, R.string.library_queue_paused);

                    EvlTracker.getInstance().reportClick(String.format("DOWNLOADQUEUE_%s_CLICK","Pause"));
                }
            }
        });

        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Built on first use; because the confirmation carries the file as its payload, a
                // single callback serves every row.
                if (null == delDownloadingListener) {
                    delDownloadingListener = new ActionCallback() {
                        @Override
                        public void onAction(Object o) {
                            if (null == o) {
                                return;
                            }

                            DownloadTaskManager.getInstance().removeDownload((DownloadFile) o);
                        }
                    };
                }
                DownloadFile downloadFile = getItem(position);
                String title = getContext().getResources().getString(R.string.library_queue_item_delete_tip);

                // The adapter's context must be an Activity for this cast.
                DialogHelper.showConfirmDialog((Activity) getContext(), title, delDownloadingListener, downloadFile);

                EvlTracker.getInstance().reportClick(String.format("DOWNLOADQUEUE_%s_CLICK","Delete"));
            }
        });
    }

    private void refreshUi(BaseViewHolderEx helper, DownloadFile downloadFile, int state) {
        // A row with no name returns before any view is set, so it keeps whatever a recycled view
        // last showed.
        if (null == downloadFile || TextUtils.isEmpty(downloadFile.getName())) {
            return;
        }
        helper.setText(R.id.tv_name, downloadFile.getName());

        // Percent is downloaded times 100 divided by total; for example, 2,500,000 of 10,000,000
        // bytes gives 25. A total of zero or less skips the division and shows 0.
        if (downloadFile.getSourceSize() > 0) {
            ((ProgressBar) helper.getViewOrNull(R.id.pb_progress)).setProgress((int) (downloadFile.getDownloadedSize() * 100 / downloadFile.getSourceSize()));
        } else {
            ((ProgressBar) helper.getViewOrNull(R.id.pb_progress)).setProgress(0);
        }
        helper.getViewOrNull(R.id.tv_progress).setVisibility(View.VISIBLE);
        // State 3 shows downloaded and total sizes, 2 shows paused, 5 shows failed, and every
        // other code shows waiting.
        if (state == 3) {
            helper.setText(R.id.tv_progress,
                    FormatUtils.formatSizeShort(downloadFile.getDownloadedSize())
                            + "/" + FormatUtils.formatSizeShort(downloadFile.getSourceSize()));
        } else if (state == 2) {
            helper.setText(R.id.tv_progress, R.string.library_queue_paused);
        } else if (state == 5) {
            helper.setText(R.id.tv_progress, R.string.failed);
        } else {
            helper.setText(R.id.tv_progress, R.string.library_queue_waiting);
        }

    }

    public void onRefreshSkin(BaseViewHolderEx helper) {
        LayerDrawable layerDrawable = (LayerDrawable) ((ProgressBar) helper.getViewOrNull(R.id.pb_progress)).getProgressDrawable();
        // mutate() gives this bar its own background drawable, so setting the colour does not
        // spread to other bars built from the same resource.
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0).mutate();
        gradientDrawable.setColor(SkinAttribute.imgColor4);
        Drawable drawable = layerDrawable.getDrawable(1);
        drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void convert(BaseViewHolderEx helper, final DownloadFile item) {
        // The state is read fresh from DownloadManager on each bind, not stored on the
        // DownloadFile.
        int state = DownloadManager.getInstance().getState(item.getDownloadID());
        refreshUi(helper, item, state);
        onRefreshSkin(helper);
    }
}
