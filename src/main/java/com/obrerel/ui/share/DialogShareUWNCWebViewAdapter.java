/*
 * Shows share targets described by a web page and runs the share when one is tapped.
 * refreshShareItems turns each platform bean into a row with its own ShareContent, whose Action
 * points to a web view page carrying the bean's source ID and URL. A tap notifies the tracker,
 * reports results for some codes, finds the channel in the registry given by setChannelRegistry
 * and checks installation. An observable then loads the image, saves it as a cached JPEG and, on
 * the main thread, dismisses the dialog and calls share. The pending subscription is disposed when
 * the hosting activity is destroyed.
 */
package com.obrerel.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.StringUtils;
import com.obrerel.model.DialogShareBean;
import com.obrerel.model.UWNCWebViewShareBean;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.ui.web.action.Action;
import com.obrerel.util.BitmapUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.util.CollectionUtils;
import com.galviza.obrerel.lite.R;

import app.rx.Schedulers;
import app.image.ImageLoader;
import app.rx.android.MainThreadScheduler;
import prefs.PreferenceUtils;
import app.share.ShareBaseDialog;
import app.share.ShareBeanListener;
import app.share.ShareCallbackManager;
import app.share.ShareChannel;
import app.share.ShareDismissListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class DialogShareUWNCWebViewAdapter extends BaseShareAdapter {

    /**
     * Subscription from the latest tap; it is replaced on each tap and disposed on ON_DESTROY.
     */
    private Disposable shareDisposable;
    private final ShareDismissListener bottomDialog;
    private final ShareBeanListener shareTracker;
    /**
     * Source list for refreshShareItems. Rows exist only after that call, because the constructor
     * uses the base constructor that builds none.
     */
    private final ArrayList<UWNCWebViewShareBean.PlatformShareBean> platformShareBeans;

    public DialogShareUWNCWebViewAdapter(Context context, ShareBaseDialog listener, ShareBeanListener shareTracker, ShareDismissListener dialog, ArrayList<UWNCWebViewShareBean.PlatformShareBean> platformShareBeans) {
        super(context);
        this.shareTracker = shareTracker;
        this.listener = listener;
        this.platformShareBeans = platformShareBeans;
        this.bottomDialog = dialog;

        // Ties disposal of the share subscription to the activity lifecycle when the context is a
        // BaseActivity.
        registerLifecycleObserver();
    }

    private void bindShareItem(ViewHolderShareDialog holder, int position) {
        DialogShareBean bean = shareItems.get(position);
        Integer icon = bean.getShareIcon();
        String name = bean.getShareTargetTitle();

        // The icon is a drawable resource id, and 0 is passed as the fallback.
        ImageLoader.loadImageWithColor(holder.img, icon, 0);
        holder.name.setText(name);
    }

    private void addShareItem(UWNCWebViewShareBean.PlatformShareBean platformShareBean) {
        String title = platformShareBean.getTitle();
        String url = platformShareBean.getUrl();
        String content = platformShareBean.getText();
        int type = platformShareBean.getType();
        String imgUrl = platformShareBean.getImage();

        int iconId = 0;
        int requestCode = 0;

        String name = "";
        String trackTag = "";

        // The bean type picks the label, icon, request code and tracking tag; for example, type 3
        // gives the copy-link row with code 304 and tag COPYLINK. Any other type leaves an empty
        // label, icon 0 and code 0, and the row is still added.
        switch (type) {
            case 2:
                name = context.getString(R.string.via_text);
                iconId = R.drawable.icon_text_share;
                requestCode = 313;
                trackTag = "VIA TEXT";
                break;
            case 3:
                name = context.getString(R.string.copy_url);
                iconId = R.drawable.icon_copylink_share;
                requestCode = 304;
                trackTag = "COPYLINK";
                break;
            case 4:
                name = context.getString(R.string.share_facebook);
                iconId = R.drawable.icon_facebook_share;
                requestCode = 300;
                trackTag = "FACEBOOK";
                break;
            case 6:
                name = context.getString(R.string.instagram);
                iconId = R.drawable.icon_instagram_share;
                requestCode = 310;
                trackTag = "INSTAGRAM";
                break;
            case 7:
                name = context.getString(R.string.instagram_stories);
                iconId = R.drawable.icon_instagram_stories_share;
                requestCode = 311;
                trackTag = "IG STORIES";
                break;
            case 9:
                name = context.getString(R.string.share_whatsapp);
                iconId = R.drawable.icon_whatsapp_share;
                requestCode = 302;
                trackTag = "WHATSAPP";
                break;
            case 10:
                name = context.getString(R.string.messenger);
                iconId = R.drawable.icon_messenger_share;
                requestCode = 312;
                trackTag = "MESSENGER";
                break;
            case 11:
                name = context.getString(R.string.share_more);
                iconId = R.drawable.icon_more_share;
                requestCode = 305;
                trackTag = "MORE";
                break;
        }

        String sourceID = platformShareBean.getSourceID();

        //跳转到分享中页面
        Action action = new Action("com.tecno.boomplayer.webview.WebViewCommonActivity");
        // The page Action carries the bean's source ID and URL as string parameters.
        action.addParam("sourceID", sourceID, "string");
        action.addParam("url_key", platformShareBean.getUrl(), "string");

        // Each row carries its own content, so onShareItemClick shares the tapped bean's title,
        // text, image and URL.
        ShareContent shareContent = new ShareContent(title, content, imgUrl, url, action, "link", platformShareBean);
        shareItems.add(new DialogShareBean(name, iconId, requestCode, trackTag, shareContent));
    }

    private void prepareShareImage(ShareChannel shareChannel, ShareContent content, ObservableEmitter<String> e) {
        String imgUrl = content.getImageUrl();
        // With no image URL, an empty path is emitted at once and no loading happens.
        if (StringUtils.isEmpty(imgUrl)) {
            e.onNext("");
            return;
        }

        ImageLoader.loadBitmapPlaceholder(
                MusicApplication.getInstance(), imgUrl, 0,
                new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        // The file name includes the current time in milliseconds, so repeated
                        // shares write separate cache files.
                        String shareBitmapUrl = BitmapUtils.saveJpegToCache(
                                context,
                                resource,
                                "obreRel_web_shareImg_" + System.currentTimeMillis() + ".jpg"
                        );
                        if (StringUtils.isNotNull(shareChannel)) {
                            // Channels 300 and 308 also receive the Bitmap itself; every non-null
                            // channel gets the saved file path.
                            if (shareChannel.getRequestCode() == 300 ||
                                    shareChannel.getRequestCode() == 308) {
                                shareChannel.setBitmap(resource);
                            }
                            shareChannel.setImagePath(shareBitmapUrl);
                        }
                        e.onNext(shareBitmapUrl);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed load still emits, with an empty path, so the share goes ahead
                        // without an image.
                        e.onNext("");
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void shareImageAsync(ShareChannel shareChannel, ShareContent content, ObservableEmitter<String> e) throws Exception {
        prepareShareImage(shareChannel, content, e);
    }

    /**
     * Dismisses the dialog, stores the request code in preferences under
     * current_share_request_code, then hands the content and tracking tag to the channel.
     */
    private void onShareChannelReady(int requestCode, ShareChannel shareChannel, ShareContent content, DialogShareBean item, String bitmapUrl) throws Exception {
        bottomDialog.dismiss();
        PreferenceUtils.putInt("current_share_request_code", requestCode);
        shareChannel.share(content, item.getTrackTag());
    }

    @SuppressLint("CheckResult")
    private void onShareItemClick(int position, View v) {
        DialogShareBean item = shareItems.get(position);
        int requestCode = item.getShareRequestCode();
        ShareContent content = item.getShareContent();
        // The tracker is told before any check, so a tap is counted even when the channel is
        // missing or not installed.
        shareTracker.onShare(item);

        if (isSpecialShareCode(requestCode)) {
            // Codes in isSpecialShareCode report success to the channel's listener here, before
            // the share runs.
            reportShareResult(requestCode);
        }

        if (needsSourceTag(requestCode)) {
            reportShareResult(requestCode);
        }

        // If there is no registry, no handler for the code, or no installed app where one is
        // required, the dialog closes and nothing is shared.
        if (channelRegistry == null) {
            bottomDialog.dismiss();
            return;
        }

        ShareChannel shareChannel = channelRegistry.getHandler(requestCode);
        if (shareChannel == null) {
            bottomDialog.dismiss();
            return;
        }
        if (!canShareWith(requestCode, shareChannel)) {
            bottomDialog.dismiss();
            return;
        }

        // Only the loading state is shown here. The actual dismiss happens in onShareChannelReady after
        // the image step.
        bottomDialog.showLoading();

        // The image step runs on subscription on the io scheduler, and each emission is delivered
        // on the main thread, where onShareChannelReady shares. prepareShareImage emits on its
        // empty-URL, ready and failed paths, so any of these leads to a share unless the
        // subscription is disposed first.
        shareDisposable = Observable.create(
                        (ObservableOnSubscribe<String>) e -> shareImageAsync(shareChannel, content, e))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(bitmapUrl -> onShareChannelReady(requestCode, shareChannel, content, item, bitmapUrl));
    }

    private void onLifecycleChanged(@NonNull LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_DESTROY is acted on; other events are ignored.
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            if (shareDisposable != null) {
                shareDisposable.dispose();
            }
        }
    }

    private void registerLifecycleObserver() {
        // Other contexts register no observer, so nothing disposes the subscription for them.
        if (context != null && context instanceof BaseActivity) {
            LifecycleEventObserver lifecycleObserver = (source, event) -> onLifecycleChanged(source, event);
            ((BaseActivity) context).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    @Override
    public int getItemCount() {
        return shareItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type; onCreateViewHolder ignores it and always inflates the same
        // row layout.
        return 3;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindShareItem((ViewHolderShareDialog) holder, position);
        // The click reads shareItems at the bound position when tapped, so the list must not
        // change between a bind and a tap without a rebind.
        holder.itemView.setOnClickListener((v) -> onShareItemClick(position, v));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderShareDialog(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_share_bottom_normal, parent, false));
    }

    @SuppressLint("NonConstantResourceId")
    public static class ViewHolderShareDialog extends RecyclerView.ViewHolder {
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.name)
        TextView name;

        public ViewHolderShareDialog(View itemView) {
            super(itemView);
            // Fills img and name through the generated ViewBinding class.
            ButterKnife.bind(this, itemView);
        }
    }

    public void refreshShareItems() {
        // A null or empty bean list leaves the current rows untouched. Otherwise the rows are
        // rebuilt in bean order, skipping null beans.
        if (!CollectionUtils.isEmpty(platformShareBeans)) {
            shareItems.clear();
            for (int i = 0; i < platformShareBeans.size(); i++) {
                UWNCWebViewShareBean.PlatformShareBean platformShareBean = platformShareBeans.get(i);
                if (platformShareBean != null) {
                    addShareItem(platformShareBean);
                }
            }
        }
    }

    public void setChannelRegistry(ShareCallbackManager channelRegistry) {
        // Must be set before any tap, or onShareItemClick only dismisses the dialog.
        this.channelRegistry = channelRegistry;
    }
}
