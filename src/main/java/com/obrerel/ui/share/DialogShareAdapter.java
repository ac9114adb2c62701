/*
 * Backs a share dialog list whose rows show each channel's icon and title. A tap hands the bean to
 * the share listener, reports its code, and shares through the channel the registry returns.
 * Before sharing, the provider's share view is captured into a cached JPEG on an IO thread.
 * Request code 314 instead encrypts the downloaded track into the cache and offers it through a
 * Bluetooth send chooser. Subscriptions live in fields so an Activity lifecycle observer can
 * dispose them on destroy.
 */
package com.obrerel.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.DialogShareBean;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.ui.share.view.DefaultShareView;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.MusicInfoWriter;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ToastUtils;
import com.obrerel.lib.util.CryptoUtils;
import com.galviza.obrerel.lite.R;

import app.cache.FileCrypto;
import app.image.ImageLoader;
import app.rx.android.MainThreadScheduler;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.share.ShareBaseDialog;
import app.share.ShareBeanListener;
import app.share.ShareCallbackManager;
import app.share.ShareChannel;
import app.share.ShareViewProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DialogShareAdapter extends BaseShareAdapter {

    /**
     * Cached JPEG names are this prefix plus the current time in milliseconds and .jpg.
     */
    private final String imageNamePrefix = "obreRel_shareImg_";
    private final String templateImageName = "share_templates_image";
    private final ShareBeanListener shareListener;
    private final ShareViewProvider shareViewProvider;
    private final List<DialogShareBean> originalList;
    /**
     * Each holds the latest subscription of its kind for onLifecycleEvent; a new tap replaces the
     * previous one.
     */
    private Disposable pendingDisposable, requestDisposable, fileDisposable;

    public DialogShareAdapter(Context context,
                              ShareBaseDialog listener, ShareContent shareContent,
                              ShareCallbackManager shareCallbackManager,
                              ShareBeanListener shareListener, ShareViewProvider shareViewProvider,
                              String shareTrackTag) {
        super(context, shareContent, shareCallbackManager, shareTrackTag, 1, null, false);
        this.shareListener = shareListener;
        this.shareViewProvider = shareViewProvider;
        this.listener = listener;
        // Taken after super() filled shareItems, so it keeps the starting items for resetList(0).
        originalList = new ArrayList<>();
        originalList.addAll(shareItems);
        // When the Activity is destroyed, automatically dispose the running share subscriptions.
        registerLifecycleObserver();
    }

    /**
     * From Android N a FileProvider content URI with a read grant is used, since file URIs can't
     * be handed to other apps there; older versions use a file URI.
     */
    private void shareFileViaBluetooth(String path) {
        File file = new File(path);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setPackage("com.android.bluetooth");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.galviza.obrerel.lite.fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        intent.setType("*/*");
        // setFlags drops the flags set above, so the read grant is added again; the new-task flag
        // lets a non-Activity context start the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
    
    /**
     * Used as onComplete for the 314 subscription, which completes only when encryptMusicFile
     * returned null.
     */
    private void onShareComplete() throws Exception {
        // No file was produced, so there is nothing to send.
    }

    /**
     * A path is emitted once and opens the Bluetooth chooser on the main thread; null completes
     * the stream instead.
     */
    private void emitMusicPath(ObservableEmitter<String> emitter) throws Exception {
        String encryptedPath = encryptMusicFile(shareContent);
        if (encryptedPath != null) {
            emitter.onNext(encryptedPath);
        } else {
            emitter.onComplete();
        }
    }

    // Errors while preparing the file are swallowed.
    private static void ignoreError(Throwable err) throws Exception {
    }

    /**
     * The empty string only signals that capture and JPEG saving, done here on the IO thread, are
     * finished; its value is never read.
     */
    private void prepareImageThenEmit(ShareChannel channel, ObservableEmitter<String> emitter) throws Exception {
        attachShareImage(channel);
        emitter.onNext("");
    }

    /**
     * Runs on the main thread; the request code is saved to preferences just before the channel
     * shares.
     */
    private void onShareFileReady(int requestCode, ShareChannel channel, DialogShareBean bean, String result) throws Exception {
        PreferenceUtils.putInt("current_share_request_code", requestCode);
        channel.share(shareContent, bean.getTrackTag());
    }

    /**
     * The listener always hears of the tapped bean first, even when nothing ends up shared.
     */
    private void onItemClicked(int position, View view) {
        DialogShareBean bean = shareItems.get(position);
        int requestCode = bean.getShareRequestCode();
        shareListener.onShare(bean);
        ShareChannel channel = channelRegistry.getHandler(requestCode);

        // Code 314 skips reporting and the channel entirely; a preparing toast shows while the
        // file is built on IO.
        if (requestCode == 314) {
            ToastUtils.showToastResId(R.string.preparing);
            fileDisposable = Observable.create(this::emitMusicPath)
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(
                            this::shareFileViaBluetooth,
                            DialogShareAdapter::ignoreError,
                            this::onShareComplete
                    );
            return;
        }

        // Reporting comes before the channel checks, so it happens even when no channel is
        // registered or canShareWith refuses.
        if (isDirectShareCode(requestCode)) {
            reportShareResult(requestCode);
        }

        if (needsSourceTag(requestCode)) {
            reportShareResult(requestCode);
        }

        if (channel == null) return;

        if (!canShareWith(requestCode, channel)) return;

        // With no error consumer, a failure while preparing the image reaches RxJava's global
        // error handler.
        requestDisposable = Observable.<String>create(emitter -> prepareImageThenEmit(channel, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(result -> onShareFileReady(requestCode, channel, bean, result));
    }

    /**
     * Only ON_DESTROY disposes the held subscriptions, so their callbacks stop once the Activity
     * is gone.
     */
    private void onLifecycleEvent(LifecycleOwner owner, Lifecycle.Event source) {
        if (source.equals(Lifecycle.Event.ON_DESTROY)) {
            if (pendingDisposable != null) {
                pendingDisposable.dispose();
            }
            if (requestDisposable != null) {
                requestDisposable.dispose();
            }
            if (fileDisposable != null) {
                fileDisposable.dispose();
            }
        }
    }

    /**
     * Contexts that aren't a BaseActivity get no observer, so their subscriptions are never
     * disposed here.
     */
    private void registerLifecycleObserver() {
        if (context != null && context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            LifecycleEventObserver observer = this::onLifecycleEvent;
            baseActivity.getLifecycle().addObserver(observer);
        }
    }

    @Override
    public int getItemCount() {
        return shareItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so onCreateViewHolder ignores viewType.
        return 3;
    }

    @SuppressLint("CheckResult")
    private void bindClickListener(RecyclerView.ViewHolder holder, int position) {
        // The lambda keeps the bind-time position and reads shareItems at that index on tap.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    private void bindItem(ViewHolderShareDialog holder, int position) {
        if (shareItems == null) {
            return;
        }
        DialogShareBean model = shareItems.get(position);
        Integer adapterIcon = model.getShareIcon();
        String targetTitle = model.getShareTargetTitle();
        ImageLoader.loadImageWithColor(holder.img, adapterIcon, 0);
        holder.name.setText(targetTitle);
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

    /**
     * Only index 0 restores the constructor-time items; any other index just redraws, so
     * resetList(1) after removals keeps the shorter list.
     */
    public void resetList(int index) {
        if (shareItems == null) return;
        if (index == 0) {
            shareItems.clear();
            shareItems.addAll(originalList);
        }
        notifyDataSetChanged();
    }

    /**
     * 加密文件
     */
    private String encryptMusicFile(ShareContent shareContent) {
        // Returns null unless the shared object is a Music with a cached download whose file still
        // exists.
        if (shareContent == null || !(shareContent.getShareObj() instanceof Music)) return null;
        Music music = (Music) shareContent.getShareObj();
        MusicFile mf = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        if (mf == null || TextUtils.isEmpty(mf.getFilePath())) return null;
        File destFile = new File(mf.getFilePath());
        if (!destFile.exists()) return null;
        // The download is first written to a temporary .mp3 named by the current millisecond time,
        // then encrypted into bpf/<track name>.bpf in the cache dir.
        String pathTemp = AppUtils3.getCacheDir() + File.separator + System.currentTimeMillis() + ".mp3";
        File file = new File(pathTemp);
        String path = AppUtils3.getCacheDir() + File.separator + "bpf" + File.separator + mf.getName() + ".bpf";
        File pathFile = new File(AppUtils3.getCacheDir() + File.separator + "bpf");
        InputStream inputStream;
        FileOutputStream outputStream;
        try {
            FileOutputStream fos = new FileOutputStream(pathTemp);
            FileCrypto.transformStream(destFile, new FileInputStream(destFile), fos, FileCrypto.getFileSuffix(mf));

            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }

            // Clearing the bpf folder leaves only the file about to be written in it.
            File[] tempFileArr = pathFile.listFiles();
            for (File temp : tempFileArr)
                temp.delete();

            inputStream = new FileInputStream(pathTemp);
            outputStream = new FileOutputStream(path);
        } catch (Exception e) {
            ToastUtils.showToastResId(R.string.storage_full);
            return null;
        }
        // Track info is written and the temporary file deleted whether or not encryption worked,
        // but the path is returned only on success.
        boolean isEncrypt = CryptoUtils.encrypt(inputStream, outputStream, "<BPF_KEY_PART_1>", "<BPF_KEY_PART_2>");
        MusicInfoWriter.writeMusicInfo(path, mf);
        if (file.exists()) file.delete();

        if (isEncrypt) return path;
        return null;
    }

    /**
     * Unmeasured sides fall back to the screen's: a view measured 1080 by 0 on a 1080x2340 screen
     * gives a 1080x2340 bitmap. Any exception returns null.
     */
    private Bitmap captureViewBitmap(View shareView) {
        if (shareView != null) {
            try {
                int screenWidth = AppUtils2.getScreenWidth();
                int screenHeight = AppUtils2.getScreenHeight();

                int viewWidth = shareView.getMeasuredWidth();
                int viewHeight = shareView.getMeasuredHeight();

                int w = screenWidth, h = screenHeight;
                if (viewWidth > 0) {
                    w = viewWidth;
                }
                if (viewHeight > 0) {
                    h = viewHeight;
                }

                if (w > 0 && h > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Turns on anti-aliasing and bitmap filtering for all drawing on this canvas.
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    shareView.draw(canvas);
                    canvas.setBitmap(null);
                    return bitmap;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Both channel fields are cleared first so an earlier tap's image never carries over, and they
     * stay null if capture fails. Every matching code gets the JPEG path; only 300 and 308 also
     * get the bitmap.
     */
    private void attachShareImage(ShareChannel handler) {
        if (shareViewProvider != null && needsShareImage(handler)) {
            handler.setImagePath(null);
            handler.setBitmap(null);
            View shareView = shareViewProvider.getShareView();
            if (shareView != null) {
                Bitmap bitmap = captureViewBitmap(shareView);
                if (bitmap != null) {
                    if (handler.getRequestCode() == 300 || handler.getRequestCode() == 308) {
                        handler.setBitmap(bitmap);
                    }
                    String path = BitmapUtils.saveJpegToCache(context, bitmap, imageNamePrefix + System.currentTimeMillis() + ".jpg");
                    handler.setImagePath(path);
                }
            }
        } else {
            handler.setImagePath(null);
            handler.setBitmap(null);
        }
    }

    private boolean isNotDefaultShareView() {
        // Lets needsShareImage skip capture while the provider supplies a DefaultShareView.
        return !(shareViewProvider.getShareView() instanceof DefaultShareView);
    }

    /**
     * Needs a non-default share view and one of the eight listed codes; 314 is not among them.
     */
    public boolean needsShareImage(ShareChannel handler) {
        return isNotDefaultShareView() &&
                (handler.getRequestCode() == 302 ||
                        handler.getRequestCode() == 300 ||
                        handler.getRequestCode() == 308 ||
                        handler.getRequestCode() == 310 ||
                        handler.getRequestCode() == 311 ||
                        handler.getRequestCode() == 312 ||
                        handler.getRequestCode() == 301 ||
                        handler.getRequestCode() == 313
                );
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
}
