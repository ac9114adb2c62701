/*
 * Backs a share list whose items come from the caller and shares synchronously on tap. The
 * listener gets the bean, the code is reported, and the registered channel shares right away with
 * no image preparation. The row layout depends on the share scene, and getItems exposes the live
 * item list.
 */
package com.obrerel.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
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

import app.image.ImageLoader;
import prefs.PreferenceUtils;
import app.share.ShareBaseDialog;
import app.share.ShareBeanListener;
import app.share.ShareCallbackManager;
import app.share.ShareChannel;

import java.util.List;

public class DialogShareNormalAdapter extends BaseShareAdapter {
    /**
     * Told about every tapped bean before any reporting or channel lookup.
     */
    private final ShareBeanListener shareListener;

    public DialogShareNormalAdapter(Context context, ShareBaseDialog listener,
                                    ShareContent shareContent, ShareCallbackManager shareCallbackManager,
                                    ShareBeanListener shareListener, String shareTrackTag, int shareScene, List<DialogShareBean> shareBeanList) {
        super(context, shareContent, shareCallbackManager, shareTrackTag, shareScene, shareBeanList, false);
        this.shareListener = shareListener;
        this.listener = listener;
    }

    /**
     * Reporting happens before the channel lookup, so a code with no registered channel, or one
     * canShareWith refuses, is still reported. The request code is saved to preferences right
     * before the share.
     */
    private void onItemClicked(int position, View view) {
        DialogShareBean bean = shareItems.get(position);
        int requestCode = bean.getShareRequestCode();
        shareListener.onShare(bean);
        if (isDirectShareCode(requestCode)) {
            reportShareResult(requestCode);
        }

        if (needsSourceTag(requestCode)) {
            reportShareResult(requestCode);
        }

        ShareChannel channel = channelRegistry.getHandler(requestCode);
        if (channel == null) return;

        if (!canShareWith(requestCode, channel)) return;
        PreferenceUtils.putInt("current_share_request_code", requestCode);
        channel.share(shareContent, bean.getTrackTag());
    }

    @Override
    public int getItemCount() {
        return shareItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Single view type; onCreateViewHolder picks the layout from shareScene instead.
        return 3;
    }

    private void bindItem(ViewHolderShareDialog holder, int position) {
        if (shareItems == null) {
            return;
        }
        DialogShareBean model = shareItems.get(position);
        Integer adapterIcon = model.getShareIcon();
        model.getShareRequestCode();
        String targetTitle = model.getShareTargetTitle();
        ImageLoader.loadImageWithColor(holder.img, adapterIcon, 0);
        holder.name.setText(targetTitle);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolderShareDialog) holder, position);
        // The click lambda captures the bind-time position, so a tap reads shareItems at that
        // index.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Scene 4 uses item_normal_dialog_share_bottom; every other scene uses
        // item_dialog_share_bottom_normal. Both must contain img, name and item_blog_layout, since
        // binding requires all three.
        if (shareScene == 4) {
            return new ViewHolderShareDialog(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_dialog_share_bottom, parent, false));
        } else {
            return new ViewHolderShareDialog(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_share_bottom_normal, parent, false));
        }
    }


    /**
     * Returns the adapter's own list, not a copy, so changes made through it show up after the
     * next notify.
     */
    public List<DialogShareBean> getItems() {
        return shareItems;
    }

    @SuppressLint("NonConstantResourceId")
    public static class ViewHolderShareDialog extends RecyclerView.ViewHolder {

        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.item_blog_layout)
        View itemBlogLayout;

        public ViewHolderShareDialog(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }
}
