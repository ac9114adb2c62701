/*
 * Backs a share list that attaches the last saved screenshot instead of capturing a view. A tap
 * notifies the listener and reports the code. Then, if a channel is registered and allowed, the
 * channel's image is set from ShareBottomDialog.lastScreenShotPath and it shares synchronously on
 * the main thread. The rows bind from the base adapter's own item list.
 */
package com.obrerel.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.model.DialogShareBean;
import com.obrerel.ui.share.control.ShareContent;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;
import prefs.PreferenceUtils;
import app.share.ShareBaseDialog;
import app.share.ShareBeanListener;
import app.share.ShareBottomDialog;
import app.share.ShareCallbackManager;
import app.share.ShareChannel;
import app.share.ShareViewProvider;

public class DialogShareScreenshotAdapter extends BaseShareAdapter {

    private final ShareBeanListener shareListener;
    private final ShareViewProvider shareViewProvider;
    /**
     * Snapshot of shareItems as the base constructor filled them, taken before any later change.
     */
    private final List<DialogShareBean> originalList;

    public DialogShareScreenshotAdapter(Context context,
                                        ShareBaseDialog listener, ShareContent shareContent,
                                        ShareCallbackManager shareCallbackManager,
                                        ShareBeanListener shareListener, ShareViewProvider shareViewProvider,
                                        String shareTrackTag) {
        // Scene 1 and a null item list are passed as in DialogShareAdapter; only the final flag
        // differs, true here.
        super(context, shareContent, shareCallbackManager, shareTrackTag, 1, null, true);
        this.shareListener = shareListener;
        this.shareViewProvider = shareViewProvider;
        this.listener = listener;
        originalList = new ArrayList<>();
        originalList.addAll(shareItems);
    }

    /**
     * The lambda keeps the bind-time position, so a tap reads shareItems at that index.
     */
    private void bindClickListener(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    private void bindItem(ViewHolderShareDialog holder, int position) {
        if (shareItems == null) {
            return;
        }
        DialogShareBean model = shareItems.get(position);
        Integer adapterIcon = model.getShareIcon();
        ImageLoader.loadImageWithColor(holder.img, adapterIcon, 0);
        String targetTitle = model.getShareTargetTitle();
        holder.name.setText(targetTitle);
    }

    @Override
    public int getItemCount() {
        return shareItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row; onCreateViewHolder ignores it.
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolderShareDialog) holder, position);
        bindClickListener(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderShareDialog(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_share_bottom, parent, false));
    }

    @SuppressLint("NonConstantResourceId")
    public static class ViewHolderShareDialog extends RecyclerView.ViewHolder {

        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.name)
        TextView name;

        public ViewHolderShareDialog(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Reporting runs before the null and canShareWith checks, so it happens even when nothing gets
     * shared. The screenshot is attached and the request code saved to preferences before share
     * starts.
     */
    private void onItemClicked(int position, View view) {
        DialogShareBean bean = shareItems.get(position);
        int requestCode = bean.getShareRequestCode();
        shareListener.onShare(bean);
        ShareChannel channel = channelRegistry.getHandler(requestCode);
        if (isDirectShareCode(requestCode)) {
            reportShareResult(requestCode);
        }

        if (needsSourceTag(requestCode)) {
            reportShareResult(requestCode);
        }
        if (channel == null) return;

        if (!canShareWith(requestCode, channel)) return;
        attachScreenshot(channel);
        PreferenceUtils.putInt("current_share_request_code", requestCode);
        channel.share(shareContent, bean.getTrackTag());
    }

    /**
     * For matching codes the channel gets the static last screenshot path. Codes 300 and 308 also
     * get a bitmap decoded from that file, which is null when BitmapFactory cannot decode it. All
     * other codes get both fields cleared, so nothing carries over from an earlier tap.
     */
    private void attachScreenshot(ShareChannel handler) {
        if (shareViewProvider != null && needsScreenshot(handler)) {
            handler.setImagePath(ShareBottomDialog.lastScreenShotPath);
            if (handler.getRequestCode() == 300 || handler.getRequestCode() == 308) {
                try {
                    handler.setBitmap(BitmapFactory.decodeFile(ShareBottomDialog.lastScreenShotPath));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } else {
            handler.setImagePath(null);
            handler.setBitmap(null);
        }
    }

    /**
     * The same eight codes as DialogShareAdapter's needsShareImage, but with no check on the share
     * view, so the screenshot applies whenever shareViewProvider is non-null.
     */
    public boolean needsScreenshot(ShareChannel handler) {
        return handler.getRequestCode() == 302 ||
                handler.getRequestCode() == 300 ||
                handler.getRequestCode() == 308 ||
                handler.getRequestCode() == 312 ||
                handler.getRequestCode() == 301 ||
                handler.getRequestCode() == 310 ||
                handler.getRequestCode() == 311 ||
                handler.getRequestCode() == 313;
    }


    /**
     * Redraws only when the item list exists; the list itself is left unchanged.
     */
    public void refresh() {
        if (shareItems != null) {
            notifyDataSetChanged();
        }
    }


}
